// Stand-in for Tapjoy's action request: the stand-in makes none.
package com.tapjoy;

public interface TJActionRequest {
}
