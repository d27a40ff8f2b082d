/*
 * Holds temporary log-store credentials and the store's address from the SDK server's token reply,
 * mapped by JSON field name.
 */
package com.galravex.tracker.bean;

/**
 * The log store's STS token, as the SDK server hands it out.
 */
public class StsToken {

    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String project;
    public String endpoint;
    public String logStore;
}
