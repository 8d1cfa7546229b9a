/*
 * serialize and deserialize are inverses: Java object serialization followed by Base64 without
 * line breaks.
 */
package com.weather.utilities;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns a Serializable object into a Base64 string and back, so it can be kept in a preference or
 * an XML attribute.
 */
public final class Serializer {

	/**
	 * The object and everything it references must be Serializable, or writeObject throws
	 * NotSerializableException.
	 */
	public static String serialize(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream output = new ObjectOutputStream(bytes);
		output.writeObject(object);
		// The stream is closed before toByteArray so that its buffered bytes are written out;
		// reading the array first could lose the end of the data.
		output.close();
		// NO_WRAP keeps the text on a single line, and decoding with DEFAULT reads it back.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	public static Object deserialize(String text) throws IOException, ClassNotFoundException {
		ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
		try {
			return input.readObject();
		} finally {
			input.close();
		}
	}
}
