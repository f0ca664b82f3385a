/*
 * Maps JSON text onto objects with Jackson: parse reads one object of the given class, and
 * parseList reads a JSON array into an ArrayList of that class.
 */
package com.velrera.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class BaseParser<T> {

	public T parse(String serverResponse, Class className) throws Exception,
			IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		JsonFactory jf = new JsonFactory();
		JsonParser jp = jf.createJsonParser(serverResponse);
		// The cast is unchecked, so className should match T; a mismatch only surfaces where the
		// caller uses the result.
		@SuppressWarnings("unchecked")
		T response = (T) objectMapper.readValue(jp, className);
		return response;
	}

	public String serilizeArray(List<T> list, Class className) throws Exception {

		return null;
	}

	/**
	 * Declares its own type parameter, separate from the class's T; the collection type built from
	 * className makes Jackson create elements of that class rather than generic maps.
	 */
	public <T> List<T> parseList(String serverResponse, Class className)
			throws Exception {
		ObjectMapper om = new ObjectMapper();
		TypeFactory t = TypeFactory.defaultInstance();
		return om.readValue(serverResponse,
				t.constructCollectionType(ArrayList.class, className));
	}
}
