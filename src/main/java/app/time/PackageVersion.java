/*
 * Builds the module version once, at class load, from a fixed version string.
 */
package app.time;

import b2.k_2;

import f2.f_2;

/**
 * Version of this module, parsed from its version string.
 */
public abstract class PackageVersion
    {
    public final static k_2 VERSION;

    static {
        String[] parts = f_2.a.split("2.18.4");
        // Only the first part is required; missing later parts become 0, or null for the fourth.
        VERSION = new k_2(f_2.a(parts[0]),
                parts.length > 1 ? f_2.a(parts[1]) : 0,
                parts.length > 2 ? f_2.a(parts[2]) : 0,
                parts.length > 3 ? parts[3] : null,
                "com.fasterxml.jackson.datatype", "jackson-datatype-jsr310");
    }
    }
