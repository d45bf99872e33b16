package com.calldorado.util;

/**
 * Built first in SdkUtils.setRippleBackground; no state of its own.
 */
final class RippleGuard {
}
