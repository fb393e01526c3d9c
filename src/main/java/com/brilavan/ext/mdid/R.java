package com.brilavan.ext.mdid;

public final class R {
}
