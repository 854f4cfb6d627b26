/*
 * Checks a signature over raw data against the public key of an X.509 certificate, accepting both
 * the certificate and the signature either as binary or as Base64 text. verify rejects null inputs
 * with VerifyException. It Base64-decodes the key and the signature wherever normalizeBase64
 * accepts them as text, then hands off to verifySignature, which returns 0 when the signature
 * matches and 1 otherwise.
 */
package mm.purchasesdk.fingerprint;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureVerifier {
	public static int verify(int signType, byte[] publicKey, byte[] rawData,
			byte[] signedData) throws Exception {
		String algName = "";
		byte[] pubKey = publicKey;
		byte[] signatureData = signedData;
		if (pubKey == null) {
			throw new VerifyException(
					-2147483641,
					"Verify failed! Key cann't be null!");
		}
		if (rawData == null) {
			throw new VerifyException(
					-2147483641,
					"Verify failed! The data to be signed cann't be null!");
		}
		if (signedData == null) {
			throw new VerifyException(
					-2147483641,
					"Verify failed! The signed data cann't be null!");
		}
		// Text detection is by character set only, so binary input whose every byte falls in the
		// set would be treated as Base64 text.
		byte[] tmpKeyData = normalizeBase64(pubKey);
		if (tmpKeyData != null) {
			pubKey = AppIdentifier.base64decode(new String(tmpKeyData));
		}
		byte[] tmpSignedData = normalizeBase64(signedData);
		if (tmpSignedData != null) {
			signatureData = AppIdentifier.base64decode(new String(
					tmpSignedData));
		}
		return verifySignature(algName, pubKey, rawData, signatureData);
	}

	/**
	 * Any failure, from certificate parsing through verification, is swallowed and reported as 1,
	 * the same as a mismatch.
	 */
	private static int verifySignature(String algName, byte[] x509Key,
			byte[] rawData, byte[] signatureData) {
		int retCode = 1;
		String certType = "";
		try {
			InputStream inStream = new ByteArrayInputStream(x509Key);
			CertificateFactory cf = CertificateFactory
					.getInstance(certType);
			X509Certificate signCert = (X509Certificate) cf
					.generateCertificate(inStream);
			PublicKey pubKey = signCert.getPublicKey();
			Signature signChecker = Signature.getInstance(algName);
			signChecker.initVerify(pubKey);
			signChecker.update(rawData);
			boolean verifyResult = signChecker.verify(signatureData);
			retCode = verifyResult ? 0 : 1;
		} catch (Throwable e) {
		}
		return retCode;
	}

	// Returns the data without whitespace if it consists only of Base64 text characters, otherwise null.
	private static byte[] normalizeBase64(byte[] inData) {
		boolean ok = true;
		byte[] outData = null;
		String baseChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/+= \r\n-";
		for (int i = 0; i < inData.length; i++) {
			// Each byte is promoted to int before the lookup, so any byte 0x80 or above is
			// negative and never found, which marks the data as binary.
			if (baseChars.indexOf(inData[i]) == -1) {
				ok = false;
				break;
			}
		}
		if (ok) {
			// Only space, CR and LF are dropped; for example "ab c\r\n" becomes "abc", while '-'
			// and '=' are kept.
			StringBuffer buf = new StringBuffer(inData.length);
			String s = new String(inData);
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) != ' ') {
					if (s.charAt(i) != '\r') {
						if (s.charAt(i) != '\n') {
							buf.append(s.charAt(i));
						}
					}
				}
			}
			outData = buf.toString().getBytes();
		}
		return outData;
	}
}
