/*
 * Mutable holder for one boolean flag, set by the constructor.
 */
package com.quaredex.sup.data;

public class FlagHolder {
    public boolean enabled;
    public FlagHolder(boolean enabled){
        this.enabled = enabled;
    }
}
