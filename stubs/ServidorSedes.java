/*
 * Stand-in for the REST server of the sedes de JJOO at http://localhost:8080, which is not part
 * of this project. It serves the contract that the client's calls imply, with its data in memory,
 * seeded at start from stubs/datos.json (or the file named as first argument).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServidorSedes {

	static Map<Integer, JSONObject> paises = new LinkedHashMap<>();
	static Map<Integer, JSONObject> ciudades = new LinkedHashMap<>();
	static List<JSONObject> sedes = new ArrayList<>(); // En orden de insercion
	static HttpServer servidor;

	public static void main(String[] args) throws Exception {
		JSONObject datos = new JSONObject(Files.readString(Path.of(args.length > 0 ? args[0] : "stubs/datos.json")));
		for (Object i : datos.getJSONArray("paises")) {
			paises.put(((JSONObject) i).getInt("idPais"), (JSONObject) i);
		}
		for (Object i : datos.getJSONArray("ciudades")) {
			ciudades.put(((JSONObject) i).getInt("idCiudad"), (JSONObject) i);
		}
		for (Object i : datos.getJSONArray("sedes")) {
			sedes.add((JSONObject) i);
		}
		arrancar();
	}

	// Los tests lo paran con servidor.stop(0) y lo vuelven a arrancar con los mismos datos
	static void arrancar() throws java.io.IOException {
		servidor = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		servidor.createContext("/", ServidorSedes::atender);
		servidor.start();
	}

	static void atender(HttpExchange intercambio) throws java.io.IOException {
		int estado = 200;
		String respuesta;
		try {
			String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			respuesta = responder(intercambio.getRequestMethod(), intercambio.getRequestURI().getPath().split("/"), cuerpo);
		} catch (NoSuchElementException e) {
			estado = 404;
			respuesta = e.getMessage();
		} catch (IllegalStateException e) {
			estado = 409;
			respuesta = e.getMessage();
		} catch (Exception e) {
			estado = 400;
			respuesta = String.valueOf(e.getMessage());
		}
		byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		intercambio.sendResponseHeaders(estado, bytes.length);
		try (OutputStream salida = intercambio.getResponseBody()) {
			salida.write(bytes);
		}
	}

	// ruta es el path partido por "/": {"", recurso, accion, año, idTipoJJOO}
	static String responder(String metodo, String[] ruta, String cuerpo) {
		String recurso = metodo + " /" + ruta[1] + (ruta.length > 2 ? "/" + ruta[2] : "");
		switch (recurso) {
		case "GET /consulta":
			return consulta().toString();
		case "GET /pais/get":
			return new JSONArray(paises.values()).toString();
		case "GET /sedeJJOO/getAll":
			JSONArray lista = new JSONArray();
			for (JSONObject sede : sedes) {
				lista.put(new JSONObject().put("año", sede.getInt("año")).put("idTipoJJOO", sede.getInt("idTipoJJOO"))
						.put("ciudad", ciudades.get(sede.getInt("idCiudad"))));
			}
			return lista.toString();
		}
		if (ruta.length != 5) {
			throw new NoSuchElementException("Recurso desconocido: " + recurso);
		}
		int año = Integer.parseInt(ruta[3]);
		int idTipoJJOO = Integer.parseInt(ruta[4]);
		JSONObject sede = buscarSede(año, idTipoJJOO);
		boolean alta = recurso.startsWith("POST /sedeJJOO/post");
		if (alta && sede != null) {
			throw new IllegalStateException("La sede " + año + "/" + idTipoJJOO + " ya existe");
		}
		if (!alta && sede == null) {
			throw new NoSuchElementException("No existe la sede " + año + "/" + idTipoJJOO);
		}
		switch (recurso) {
		case "POST /sedeJJOO/post":
		case "POST /sedeJJOO/postfully":
			JSONObject json = new JSONObject(cuerpo);
			int idCiudad;
			if (recurso.endsWith("fully")) {
				JSONObject ciudad = json.getJSONObject("ciudad");
				JSONObject pais = ciudad.getJSONObject("pais");
				int idPais = pais.getInt("idPais");
				if (pais.has("nombrePais")) {
					paises.put(idPais, new JSONObject().put("idPais", idPais).put("nombrePais", pais.getString("nombrePais"))
							.put("codigoPais", pais.getString("codigoPais")).put("valorPais", pais.getInt("valorPais")));
				}
				idCiudad = ciudad.getInt("idCiudad");
				JSONObject nueva = new JSONObject().put("idCiudad", idCiudad).put("nombreCiudad", ciudad.getString("nombreCiudad"))
						.put("idPais", buscar(paises, idPais, "pais").getInt("idPais"));
				if (ciudad.has("valorCiudad")) {
					nueva.put("valorCiudad", ciudad.getInt("valorCiudad"));
				}
				ciudades.put(idCiudad, nueva);
			} else {
				idCiudad = buscar(ciudades, json.getInt("sede"), "ciudad").getInt("idCiudad");
			}
			sedes.add(new JSONObject().put("año", año).put("idTipoJJOO", idTipoJJOO).put("idCiudad", idCiudad));
			return "{}";
		case "POST /sedeJJOO/update":
			sede.put("idCiudad", buscar(ciudades, new JSONObject(cuerpo).getInt("sede"), "ciudad").getInt("idCiudad"));
			return "{}";
		case "DELETE /sedeJJOO/delete":
			sedes.remove(sede);
			return "{}";
		}
		throw new NoSuchElementException("Recurso desconocido: " + recurso);
	}

	static JSONObject buscar(Map<Integer, JSONObject> mapa, int id, String nombre) {
		if (!mapa.containsKey(id)) {
			throw new NoSuchElementException("No existe la " + nombre + " " + id);
		}
		return mapa.get(id);
	}

	static JSONObject buscarSede(int año, int idTipoJJOO) {
		for (JSONObject sede : sedes) {
			if (sede.getInt("año") == año && sede.getInt("idTipoJJOO") == idTipoJJOO) {
				return sede;
			}
		}
		return null;
	}

	// Una fila por ciudad y tipo de JJOO que ha albergado; valor es el de la ciudad o, si no tiene, el de su pais
	static JSONArray consulta() {
		JSONArray filas = new JSONArray();
		for (JSONObject ciudad : ciudades.values()) {
			for (int tipo = 1; tipo <= 2; tipo++) {
				int veces = 0;
				for (JSONObject sede : sedes) {
					if (sede.getInt("idCiudad") == ciudad.getInt("idCiudad") && sede.getInt("idTipoJJOO") == tipo) {
						veces++;
					}
				}
				if (veces > 0) {
					JSONObject pais = paises.get(ciudad.getInt("idPais"));
					filas.put(new JSONObject().put("idPais", pais.getInt("idPais")).put("nombrePais", pais.getString("nombrePais"))
							.put("idCiudad", ciudad.getInt("idCiudad")).put("nombreCiudad", ciudad.getString("nombreCiudad"))
							.put("valor", ciudad.optInt("valorCiudad", pais.getInt("valorPais")))
							.put("descripcionTipo", tipo == 1 ? "INVIERNO" : "VERANO").put("vecesSedes", veces));
				}
			}
		}
		return filas;
	}

}
