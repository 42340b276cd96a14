// Stands in for the maker's RabbitMQ message library's StringUtils (com.dranefen.rabbitmqlib).
package com.dranefen.rabbitmqlib.utils;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
