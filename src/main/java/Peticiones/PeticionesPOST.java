/*
 * Posts a JSON object to a URL and returns the response body. A shared helper reads that body, so
 * error handling is the same as for GET and DELETE.
 */
package Peticiones;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class PeticionesPOST {

	// Envia el JSON como cuerpo en UTF-8 y devuelve la respuesta.
	public static String peticionHttpPOST(String url, JSONObject json) throws Exception {
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		conexion.setRequestMethod("POST");
		conexion.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		// Without this, getOutputStream refuses to give a stream for the request body.
		conexion.setDoOutput(true);
		// The stream is closed before reading, so the whole body is sent before the response is
		// awaited.
		try (OutputStream cuerpo = conexion.getOutputStream()) {
			cuerpo.write(json.toString().getBytes(StandardCharsets.UTF_8));
		}
		return PeticionesGET.leerRespuesta(conexion);
	}

}
