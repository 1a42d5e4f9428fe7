/*
 * Signs attribution requests with a per-installation EC P-256 key kept in the Android keystore
 * under an alias derived from the install id. buildSignedRequest reads the install id from the
 * payload JSON. When the server's challenge says the install is not enrolled, it creates the key
 * and adds the attestation chain, the public key, or both to the envelope. It then signs a
 * canonical string that ties route, install id, nonce, token and payload together.
 * deleteInstallationKey removes the same alias, so the next unenrolled request creates a fresh
 * key.
 */
package app.attribution

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.GeneralSecurityException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.ProviderException
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import org.json.JSONArray
import org.json.JSONObject

internal object AttributionAttestor {
    fun buildSignedRequest(
        route: String,
        token: String,
        payload: String,
        challenge: JSONObject,
    ): JSONObject {
        val installId = JSONObject(payload).getString("install_id")
        val alias = keyAlias(installId)
        val nonce = challenge.getString("nonce")
        val nonceBytes = Base64.decode(nonce, Base64.NO_WRAP)
        // The nonce must decode to exactly 32 bytes, or require throws IllegalArgumentException
        // before any key is touched.
        require(nonceBytes.size == 32)
        val keyStore = loadKeyStore()
        val envelope = JSONObject()
            .put("payload", payload)
            .put("nonce", nonce)
        // When enrolled is true, no key is generated and no chain or public key is attached;
        // signing uses whatever key already sits under the alias.
        val enrolled = challenge.getBoolean("enrolled")
        var canUseInstallationKey = false
        if (!enrolled) {
            // A missing acceptInstallationKey field counts as false, so key-generation errors then
            // propagate to the caller.
            canUseInstallationKey = challenge.optBoolean("acceptInstallationKey", false)
            // Without attestation support, fall back to a plain key if the server accepts one.
            try {
                generateAttestationKey(alias, nonceBytes, attest = true)
                // For an attested key this chain carries the challenge; each certificate is
                // DER-encoded, then Base64-encoded into the JSON array.
                val chain = keyStore.getCertificateChain(alias)
                envelope.put(
                    "chain",
                    JSONArray(chain.map { base64Encode(it.encoded) }),
                )
            } catch (error: GeneralSecurityException) {
                if (!canUseInstallationKey) {
                    throw error
                }
                // The retry generates under the same alias, this time with no attestation
                // challenge.
                generateAttestationKey(alias, nonceBytes, attest = false)
            } catch (error: ProviderException) {
                if (!canUseInstallationKey) {
                    throw error
                }
                generateAttestationKey(alias, nonceBytes, attest = false)
            }
            // This depends only on the server flag, so an attested install also sends its public
            // key alongside the chain.
            if (canUseInstallationKey) {
                envelope.put(
                    "installationKey",
                    base64Encode(
                        keyStore.getCertificate(alias).publicKey.encoded,
                    ),
                )
            }
        }
        // The server must rebuild this exact text to verify: tag, route, install id, Base64 nonce,
        // and 64-char lowercase hex digests of token and payload, joined by newlines with no
        // trailing newline.
        val canonical = listOf(
            "attribution-v1",
            route,
            installId,
            nonce,
            sha256Hex(token),
            sha256Hex(payload),
        ).joinToString("\n")
        val signature = Signature
            .getInstance("SHA256withECDSA")
            .run {
                initSign(keyStore.getKey(alias, null) as PrivateKey)
                // Kotlin's toByteArray defaults to UTF-8, so the verifier must hash the same
                // encoding.
                update(canonical.toByteArray())
                sign()
            }
        return envelope.put("signature", base64Encode(signature))
    }

    fun deleteInstallationKey(install: String) {
        loadKeyStore().deleteEntry(keyAlias(install))
    }

    private fun keyAlias(installId: String) =
        "attribution.v1.$installId"

    private fun generateAttestationKey(
        alias: String,
        challenge: ByteArray,
        attest: Boolean,
    ) {
        // The key is restricted to signing with SHA-256, which matches the SHA256withECDSA
        // signature used above.
        val spec = KeyGenParameterSpec
            .Builder(alias, KeyProperties.PURPOSE_SIGN)
            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
            .setDigests(KeyProperties.DIGEST_SHA256)
        if (attest) {
            // The challenge bytes are embedded in the attestation certificate, binding this key to
            // the server's nonce.
            spec.setAttestationChallenge(challenge)
        }
        val generator =
            KeyPairGenerator
                .getInstance(
                    KeyProperties.KEY_ALGORITHM_EC,
                    "AndroidKeyStore",
                )
        generator.initialize(spec.build())
        generator.generateKeyPair()
    }

    private fun loadKeyStore() =
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    /**
     * %02x formats each signed byte as two hex digits (-1 gives ff), so the result is always 64
     * characters.
     */
    private fun sha256Hex(value: String) =
        MessageDigest
            .getInstance("SHA-256")
            .digest(value.toByteArray())
            .joinToString("") { "%02x".format(it) }

    /**
     * NO_WRAP keeps the output on one line with no inserted newlines.
     */
    private fun base64Encode(value: ByteArray) =
        Base64.encodeToString(value, Base64.NO_WRAP)
}
