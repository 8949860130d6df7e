package com.zenrebex.pos.library.inter;

/** Stands in for the AF SDK's scanned device; the stand-in reader reports no scans. */
public class AFDevice {
}
