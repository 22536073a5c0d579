package com.ixtalor.core.util;

import java.math.BigDecimal;

public class BigDecimalHelper {

    /**
     * Exact product of two numbers, e.g. 1080 x 0.75 = 810.
     */
    public static Number multiplyOperation(Number first, Number second) {
        return new BigDecimal(first.toString()).multiply(new BigDecimal(second.toString()));
    }
}
