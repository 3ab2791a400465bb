/*
 * Package-private marker type shared by BytePayload and BufferPayload; it declares no methods.
 */
package com.obbetia.iot.encypt;

interface Payload {
}
