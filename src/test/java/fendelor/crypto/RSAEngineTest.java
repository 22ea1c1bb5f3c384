package fendelor.crypto;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import org.junit.Test;

import fendelor.crypto.params.RSAKeyParameters;

public class RSAEngineTest
{
	private static byte[] publicOp(KeyPair kp, byte[] block) throws Exception
	{
		RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
		RSAEngine eng = new RSAEngine();
		eng.init(true, new RSAKeyParameters(false, pub.getModulus(), pub.getPublicExponent()));
		return eng.processBlock(block, 0, block.length);
	}

	@Test
	public void recoversTheBlockTheMatchingPrivateKeySigned() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair signer = g.generateKeyPair();
		// leading zero bytes: the result is left-padded to the 128-byte block
		byte[] msg = new byte[128];
		msg[5] = 42;
		msg[127] = 1;
		RSAPrivateKey priv = (RSAPrivateKey) signer.getPrivate();
		byte[] s = new BigInteger(1, msg).modPow(priv.getPrivateExponent(), priv.getModulus()).toByteArray();
		byte[] sig = new byte[128];
		int n = Math.min(s.length, 128);
		System.arraycopy(s, s.length - n, sig, 128 - n, n);

		assertArrayEquals(msg, publicOp(signer, sig));
	}

	@Test(expected = DataLengthException.class)
	public void refusesABlockNotBelowTheModulus() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		byte[] block = new byte[128];
		Arrays.fill(block, (byte) 0xFF);
		publicOp(g.generateKeyPair(), block);
	}
}
