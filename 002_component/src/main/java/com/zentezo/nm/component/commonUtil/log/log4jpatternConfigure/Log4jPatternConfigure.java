/*
 * Merges every properties file that ClassPathLoader.getPathsFromClassPath finds for the pattern
 * into one Properties set, then hands it to log4j's PropertyConfigurator. Keys in later files
 * overwrite the same keys from earlier files.
 */
package com.zentezo.nm.component.commonUtil.log.log4jpatternConfigure;

import com.zentezo.nm.component.commonUtil.constants.ClassPathLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class Log4jPatternConfigure {
    public static void configureLog4j(String log4jPattern){
        Properties pro=new Properties();
        ClassLoader loader=Thread.currentThread().getContextClassLoader();
        for(String p:ClassPathLoader.getPathsFromClassPath("",log4jPattern)){
            Properties properties=new Properties();
            // The first character of each path is stripped before it is resolved through the
            // context class loader.
            try (InputStream in = loader.getResource(p.substring(1)).openStream()) {
                properties.load(in);
            } catch (IOException ex) {
                ex.printStackTrace();
                // Any read failure prints the stack trace and ends the JVM with status -1.
                System.exit(-1);
            }
            Enumeration<Object> e=properties.keys();
            while(e.hasMoreElements()){
                String key=(String)e.nextElement();
                pro.setProperty(key,properties.getProperty(key));
            }
        }
        PropertyConfigurator.configure(pro);  // 将属性文件加载到容器中
    }
}
