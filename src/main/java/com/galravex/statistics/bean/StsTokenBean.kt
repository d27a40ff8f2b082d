/*
 * Lets statistics code use the tracker's StsToken under a second name.
 */
package com.galravex.statistics.bean

typealias StsTokenBean = com.galravex.tracker.bean.StsToken
