/*
 * Holds one static map, shared across the process, from string keys to XianLu lists.
 */
package com.green.booster.constant;

import com.green.booster.netlib.model.XianLu;

import java.util.HashMap;
import java.util.List;

public class Constant {
    public static HashMap<String,List<XianLu>> xianluMap = new HashMap<>();
}
