package com.quaredex.sup.model;

public class IntRange {
    public int start;
    public int end;
}
