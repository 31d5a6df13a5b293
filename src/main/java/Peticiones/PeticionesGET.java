package Peticiones;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PeticionesGET {

	/**
	 * Devuelve el cuerpo de la respuesta en UTF-8. Un estado HTTP de error o un fallo de conexion
	 * lanzan una IOException cuyo mensaje muestra la ventana de error.
	 */
	public static String peticionHttpGET(String url) throws Exception {
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		return leerRespuesta(conexion);
	}

	static String leerRespuesta(HttpURLConnection conexion) throws Exception {
		try (InputStream respuesta = conexion.getInputStream()) {
			return new String(respuesta.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

}
