package com.sri.util.net;

/**
 * Stand-in for the outside utility library's SOCKS proxy setting: names the proxy that remote
 * updates would go through. The stand-in update service reaches no network, so the proxy is only
 * carried to it and named in its verbose output; the JVM's own proxy settings are left alone
 * (setting them would also send the rendezvous-point connection to the proxy).
 */
public class SocksProxyEnabler {
    private final String host;
    private final String port;

    /**
     * @param host proxy host name, from the configuration's socks_proxy_host
     * @param port proxy port, from the configuration's socks_proxy_port
     */
    public SocksProxyEnabler(String host, String port) {
        this.host = host;
        this.port = port;
    }

    public String toString() {
        return "SOCKS proxy " + host + ":" + port;
    }
}
