package com.dm.agent.util;

import com.sun.crypto.provider.SunJCE;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.security.Security;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Writes text to a file encrypted with PBEWithMD5AndDES and reads it back. Both directions must
 * use the same key, salt and iteration count, or decryption fails.
 */
class CodeFile
{
	/** salt */
	private byte[] salt = { (byte) 0x00, (byte) 0x00, (byte) 0x00,
			  (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };

	/** iteration count */
	private int iterationCount = 100;

	public CodeFile()
	{
		// Security.addProvider returns -1 and changes nothing when SunJCE is already installed, so
		// repeated construction is harmless.
		Security.addProvider(new SunJCE());
	}

	/**
	 * This method writes passed text-String into passed writeFile after encrypting them
	 *  using passed key and salt.
	 *
	 * @param originalText text-String which is passed in to write into file
	 * @param key key String to encrypt
	 * @param fileName file-String which is passed in to be loaded
	 *
	 * @return true if operation is successful, otherwise false
	 */
	public boolean encryptAndWriteToFile(String originalText, String key,
								  String fileName)
	{
		Cipher cipher = null;
		try
		{
			PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray());

			SecretKeyFactory keyFactory = SecretKeyFactory
									.getInstance("PBEWithMD5AndDES");

			SecretKey secretKey = keyFactory.generateSecret(keySpec);

			PBEParameterSpec parameterSpec = new PBEParameterSpec(salt,
														   iterationCount);
			cipher = Cipher.getInstance("PBEWithMD5AndDES");

			cipher.init(Cipher.ENCRYPT_MODE, secretKey, parameterSpec);

			// UTF-8 both ways, so any text, Chinese included, round-trips unchanged.
			byte[] outputArray = originalText.getBytes("UTF-8");
			FileOutputStream fileOutputStream = new FileOutputStream(fileName);
			CipherOutputStream out = new CipherOutputStream(fileOutputStream,
											   cipher);
			try
			{
				out.write(outputArray);
				out.flush();
			}
			finally
			{
				// close() runs the final cipher step and writes the last padded block. flush() alone
				// leaves the file short.
				out.close();
			}
			return true;
		}
		catch (Exception es)
		{
			if (Constant.DEBUG){
				es.printStackTrace();
			}
			return false;
		}
	}
	/**
	 * read text from file loaded and decrypt them.
	 *
	 * @param key key String to decrypt
	 * @param fileName file-String which is passed in to be loaded
	 *
	 * @return decrypted-String if operation is successful, otherwise null
	 */
	public String readFromFileAndDecrypt(String key, String fileName)
	{
		Vector fileBytes = new Vector();
		Cipher cipher = null;

		try
		{
			PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray());

			SecretKeyFactory keyFactory = SecretKeyFactory
										  .getInstance("PBEWithMD5AndDES");

			SecretKey secretKey = keyFactory.generateSecret(keySpec);

			PBEParameterSpec parameterSpec = new PBEParameterSpec(salt,
				iterationCount);
			cipher = Cipher.getInstance("PBEWithMD5AndDES");

			cipher.init(Cipher.DECRYPT_MODE, secretKey, parameterSpec);

			FileInputStream fileInputStream = new FileInputStream(fileName);
			CipherInputStream in = new CipherInputStream(fileInputStream,
				cipher);

			try
			{
				int contents = in.read();

				while (contents != -1)
				{
					fileBytes.add(new Byte((byte) contents));
					contents = in.read();
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception es)
		{
			if (Constant.DEBUG){
				es.printStackTrace();
			}
			return null;
		}

		byte[] decryptedText = new byte[fileBytes.size()];

		for (int i = 0; i < fileBytes.size(); i++)
		{
			decryptedText[i] = ((Byte) fileBytes.elementAt(i)).byteValue();
		}
		return new String(decryptedText, Charset.forName("UTF-8"));
	}
}
