/*
 * Holds one network host: the constructor records address text and canonical name, leaving mac
 * null and time 0.
 */
package ge.dariex.dariex_distribution.networktools;

import java.net.InetAddress;

public class Device {
    public String ip;
    public String hostname;
    public String mac;
    public float time=0;

    public Device(InetAddress ip) {
        this.ip=ip.getHostAddress();
        // getCanonicalHostName may do a reverse DNS lookup, so construction can block.
        this.hostname=ip.getCanonicalHostName();
    }

    @Override
    public String toString() {
        return "Device{" +
                "ip='" + ip + '\'' +
                ", hostname='" + hostname + '\'' +
                ", mac='" + mac + '\'' +
                ", time=" + time +
                '}';
    }
}
