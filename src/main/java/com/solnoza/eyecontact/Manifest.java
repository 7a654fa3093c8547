package com.solnoza.eyecontact;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.solnoza.eyecontact.permission.C2D_MESSAGE";
    }
}
