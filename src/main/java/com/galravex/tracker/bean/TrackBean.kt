package com.galravex.tracker.bean

/**
 * One event of a log-stack post.
 */
data class TrackBean(val time: String, val type: String, val content: String?)
