package com.selneren.lib.common.impl;

import java.util.regex.Pattern;

public class Constants {

    /**
     * Dotted IPv4 address: four numbers from 0 to 255 separated by dots, such as 192.168.1.1.
     */
    public static final Pattern IP_ADDRESS = Pattern.compile(
            "((25[0-5]|2[0-4][0-9]|[01]?[0-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9]?[0-9])");

    private Constants() {
    }
}
