/*
 * Parses a comma-separated key=value string into a wrapped java.util.Properties, shielding commas
 * inside JSON-like values, and offers string lookup, content-based equality and a key=value
 * rendering; only the parsing constructor fills the map, and the other methods only read it.
 */
package com.zentezo.nm.component.commonUtil.properties;

import java.util.Enumeration;
import java.util.Properties;

public class PropertiesEx {

    /**
     * 内置properties对象实现properties基本功能，并提供扩展功能
     * */
    private Properties properties = new Properties();

    /**
     * Leaves the map empty, so get returns null for every key and toString returns an empty
     * string.
     */
    public PropertiesEx() {

    }

    /**
     * 构造函数里需要提供properties格式的字符串，解析字符串成为key-value对存入properties
     * 
     * @param propertiesString
     *            properties
     *            格式的字符串，例如MCCMNC=46000,ROOTCA={rootCA地址},SYSROOTCA={sysRootCA地址}
     * */
    public PropertiesEx(String propertiesString) {
        // 值中含有json时，先把","和},{中的逗号临时替换成全角逗号，避免被分隔符拆开
        propertiesString = propertiesString.replaceAll("\",\"", "\"，\"");
        // Only commas inside "," or },{ are masked, so {"a":"1","b":"2"} survives the split while
        // any other comma in a value still cuts it.
        propertiesString = propertiesString.replaceAll("\\},\\{", "\\}，\\{");
        String[] kvs = propertiesString.split(",");
        if (kvs.length > 0) {
            for (String kv : kvs) {
                // Limit 2 keeps later '=' in the value, so ROOTCA=a=b gives value a=b; pieces
                // without '=' are dropped, and a repeated key keeps its last value.
                String[] tmp = kv.split("=", 2);
                if (tmp.length > 1) {
                    String key = tmp[0];
                    String value = tmp[1];
                    properties.put(key, value.replaceAll("\"，\"", "\",\"").replaceAll("\\}，\\{", "\\},\\{"));
                }
            }
        }
    }

    /**
     * 根据key从properties中得到对应值的String形式，key不存在时返回null
     * 
     * @param key
     * @return String格式的值或者null
     */
    public String get(String key) {
        Object obj = properties.get(key);
        if (obj != null) {
            return (String) obj;
        }
        return null;
    }

    /**
     * 重载equals，可具体比较两个对象的变量值是否想等
     * */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PropertiesEx)) {
            return false;
        }
        // 逐个比较两个对象内部的properties对象的对应变量值是否相等
        Enumeration<?> enu = properties.propertyNames();
        String key = null;
        while (enu.hasMoreElements()) {
            key = (String) enu.nextElement();
            // Each key here must map to an equal value in o; a key missing there gives null and
            // fails.
            if ((((PropertiesEx) o).get(key) == null)
                    || !(((PropertiesEx) o).get(key).equals(properties.get(key)))) {
                return false;
            }
        }
        // 防止只比较了单个对象properties中的key值，漏掉了参数对象properties中的取值
        enu = ((PropertiesEx) o).properties.propertyNames();
        while (enu.hasMoreElements()) {
            key = (String) enu.nextElement();
            if ((properties.get(key) == null)
                    || !(properties.get(key).equals(((PropertiesEx) o).get(key)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 重载toString方法，格式要求为key1=value1,key2=value2
     * */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Pairs follow propertyNames order, which need not match the order of the parsed string.
        Enumeration<?> enu = properties.propertyNames();
        while (enu.hasMoreElements()) {
            String key = (String) enu.nextElement();
            Object value = properties.get(key);
            sb.append(key + "=" + value + ",");
        }
        if (sb.length() == 0) {
            return "";
        }
        // Drops the comma appended after the last pair.
        return sb.toString().substring(0, sb.toString().length() - 1);
    }
}
