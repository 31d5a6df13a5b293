/*
 * Sends an HTTP DELETE to the given URL and returns the body, read through the GET helper.
 */
package Peticiones;

import java.net.HttpURLConnection;
import java.net.URL;

public class PeticionesDELETE {

	public static String peticionHttpDELETE(String url) throws Exception {
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		conexion.setRequestMethod("DELETE");
		return PeticionesGET.leerRespuesta(conexion);
	}

}
