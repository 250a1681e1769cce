/*
 * Stand-in for the WireGuard library's KeyPair (the library is not served here): a Curve25519
 * private key and the public key derived from it.
 */
package com.wireguard.crypto

class KeyPair(val privateKey: Key = Key.generatePrivateKey()) {
    val publicKey: Key = Key.generatePublicKey(privateKey)
}
