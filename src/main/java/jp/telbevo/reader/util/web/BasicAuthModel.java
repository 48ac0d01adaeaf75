/*
 * A mutable holder: the constructor fills all four strings, and each has a plain getter and
 * setter. equals is not overridden, so two models with equal values are still different objects.
 */
package jp.telbevo.reader.util.web;

/**
 * The BASIC authentication a page asked for: the host and realm, and the user name and password
 * given for them.
 */
public class BasicAuthModel {
    private String host;
    private String realm;
    private String user;
    private String pass;

    /**
     * No argument is checked, and nulls are stored as given.
     */
    public BasicAuthModel(String host, String realm, String user, String pass) {
        this.host = host;
        this.realm = realm;
        this.user = user;
        this.pass = pass;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
