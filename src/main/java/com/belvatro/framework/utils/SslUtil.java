/*
 * Gives string-in, string-out AES encryption, deflate compression and a Diffie-Hellman exchange,
 * with every binary result carried as Base64. The encrypt and decrypt pairs differ only in where
 * the key comes from: a fixed built-in key, the first 16 bytes of a seed's SHA-256, or a
 * caller-given string cut or padded to 16 bytes. get_client_pg must run before computer_c_key,
 * because it fills P and keeps the private value that computer_c_key uses.
 */
package com.belvatro.framework.utils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密、压缩和密钥交换。文本进出均为Base64：AES-128(CBC，IV在密文前)，deflate压缩，
 * Diffie-Hellman的P、G、公钥为16进制。
 */
public class SslUtil {
	/**
	 * Used directly as the AES key, so its byte length must be a valid AES key size.
	 */
	private static final byte[] BUILT_IN_KEY = "belvatro-aes-128".getBytes(StandardCharsets.UTF_8);

	public String CPri;
	public String P;
	public String G;
	public String CPub;
	/**
	 * Private DH exponent set by get_client_pg; it is null until then, which makes computer_c_key
	 * return failure.
	 */
	private BigInteger mClientPrivate;

	public String data_to_encrypt(String in_src) throws SslException {
		return encrypt(BUILT_IN_KEY, in_src);
	}

	/**
	 * src_len counts characters of in_src, and only that prefix is decoded.
	 */
	public String data_to_decrypt(String in_src, int src_len) throws SslException {
		return decrypt(BUILT_IN_KEY, in_src, src_len);
	}

	public String data_to_encrypt_with_seed(String seed, String in_src) throws SslException {
		return encrypt(seedKey(seed), in_src);
	}

	public String data_to_decrypt_with_seed(String seed, String in_src, int src_len) throws SslException {
		return decrypt(seedKey(seed), in_src, src_len);
	}

	public String data_to_encrypt_with_key(String key, int KeyLen, String in_src) throws SslException {
		return encrypt(givenKey(key, KeyLen), in_src);
	}

	public String data_to_decrypt_with_key(String key, int KeyLen, String in_src, int SrcLen)
			throws SslException {
		return decrypt(givenKey(key, KeyLen), in_src, SrcLen);
	}

	public String data_to_compress(String in_src, int src_len) throws SslException {
		Deflater deflater = new Deflater();
		// Only the first src_len characters are compressed. The output is zlib-wrapped deflate,
		// which is what the default Inflater in data_to_uncompress expects.
		deflater.setInput(in_src.substring(0, src_len).getBytes(StandardCharsets.UTF_8));
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Loops because one deflate call fills at most the 4096-byte buffer.
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		// end releases the Deflater's native resources.
		deflater.end();
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	public String data_to_uncompress(String in_src) throws SslException {
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(Base64.getDecoder().decode(in_src));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Input used up before the end of the stream means the data is truncated; throwing
				// here prevents an endless loop of zero-byte inflates.
				if (n == 0 && inflater.needsInput()) {
					throw new SslException();
				}
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (DataFormatException | IllegalArgumentException e) {
			throw new SslException(e);
		} finally {
			inflater.end();
		}
	}

	/**
	 * 生成DH参数P、G及客户端公钥CPub，成功返回0
	 */
	public int get_client_pg() throws SslException {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
			// Fresh 1024-bit P and G are generated on every call, replacing any earlier pair and
			// private value.
			generator.initialize(1024);
			KeyPair pair = generator.generateKeyPair();
			DHPublicKey pub = (DHPublicKey) pair.getPublic();
			P = pub.getParams().getP().toString(16);
			G = pub.getParams().getG().toString(16);
			CPub = pub.getY().toString(16);
			mClientPrivate = ((DHPrivateKey) pair.getPrivate()).getX();
			return 0;
		} catch (GeneralSecurityException e) {
			throw new SslException(e);
		}
	}

	/**
	 * 由服务端公钥计算共享密钥，无法使用的输入返回"failure"
	 */
	public String computer_c_key(String ServerPublicString) throws SslException {
		try {
			BigInteger p = new BigInteger(P, 16);
			BigInteger serverPublic = new BigInteger(ServerPublicString, 16);
			// Accepts only server values from 2 to p-2; 1, p-1 and anything outside that range
			// return failure.
			if (mClientPrivate == null || serverPublic.compareTo(BigInteger.ONE) <= 0
					|| serverPublic.compareTo(p.subtract(BigInteger.ONE)) >= 0) {
				return "failure";
			}
			// toByteArray gives big-endian two's complement and may add a leading zero byte, which
			// is hashed too, so both sides must hash the same encoding to agree.
			byte[] secret = serverPublic.modPow(mClientPrivate, p).toByteArray();
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret);
			// Keeps 12 of the 32 digest bytes, which Base64 turns into 16 characters with no
			// padding.
			return Base64.getEncoder().encodeToString(Arrays.copyOf(digest, 12));
		} catch (NumberFormatException | NullPointerException e) {
			return "failure";
		} catch (GeneralSecurityException e) {
			throw new SslException(e);
		}
	}

	public String file_to_decrypt(String path) throws SslException {
		try {
			// Decrypts the whole file with the built-in key. The file must hold only the Base64
			// text, because the basic decoder rejects a trailing newline.
			String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
			return data_to_decrypt(text, text.length());
		} catch (java.io.IOException e) {
			throw new SslException(e);
		}
	}

	private static byte[] givenKey(String key, int keyLen) {
		// keyLen counts characters, and their UTF-8 bytes are cut or zero-padded to 16; for
		// example, a 3-character ASCII key gives 3 key bytes followed by 13 zero bytes.
		return Arrays.copyOf(key.substring(0, keyLen).getBytes(StandardCharsets.UTF_8), 16);
	}

	private static byte[] seedKey(String seed) throws SslException {
		try {
			// The same seed always yields the same 16-byte key.
			return Arrays.copyOf(MessageDigest.getInstance("SHA-256")
					.digest(seed.getBytes(StandardCharsets.UTF_8)), 16);
		} catch (GeneralSecurityException e) {
			throw new SslException(e);
		}
	}

	private static String encrypt(byte[] key, String in_src) throws SslException {
		try {
			byte[] iv = new byte[16];
			// A fresh random IV on each call makes equal plaintexts encrypt differently.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(in_src.getBytes(StandardCharsets.UTF_8));
			// The output is the IV followed by the ciphertext; for example, 5 ASCII bytes pad to
			// one 16-byte block, giving 32 bytes and 44 Base64 characters.
			byte[] out = Arrays.copyOf(iv, iv.length + body.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			throw new SslException(e);
		}
	}

	private static String decrypt(byte[] key, String in_src, int src_len) throws SslException {
		try {
			// The first 16 decoded bytes are the IV and the rest is the ciphertext. Input that is
			// too short, bad Base64, a src_len past the end, or a failed padding check all end in
			// SslException.
			byte[] in = Base64.getDecoder().decode(in_src.substring(0, src_len));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
					new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException | IndexOutOfBoundsException e) {
			throw new SslException(e);
		}
	}
}
