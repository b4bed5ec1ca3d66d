// Stand-in for the platform's distributed cache interface (kd.bos.cache); only the members the plug-ins and wtp code use.
package kd.bos.cache;

public interface DistributeSessionlessCache {
    <T> T get(String key);

    void put(String key, Object value);

    void remove(String key);
}
