/*
 * Holds a fixed set of feature flags in a static BitSet and queries them by bit index. Only
 * GPRS_BASIC_HAS_LOG is set.
 */
package it.pisa.seldelor.gprs2;

import java.util.BitSet;

public class GprsFeatures {
    
    public static boolean has(int feature) {
        return FEATURES.get(feature);
    }
    
    public static boolean misses(int feature) {
        return !has(feature);
    }
    
    private static BitSet gprsInitFeatures() {
        BitSet features = new BitSet();
            
        features.set(GPRS_BASIC_HAS_LOG);
        
        return features;
    }
    
    /**
     * GPRS_BASIC_HAS_LOG is a compile-time constant, so it is already 1 when this initializer
     * runs, even though it is declared later.
     */
    public final static BitSet FEATURES = gprsInitFeatures();

    
    public final static int GPRS_BASIC_HAS_LOG  =  1;
}
