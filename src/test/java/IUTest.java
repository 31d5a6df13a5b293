/*
 * Drives the desktop client end to end. A one-time setup starts the in-memory sedes server and
 * runs the client's main method on a daemon thread, and every widget access goes through ui, which
 * runs the steps on the client's UI thread and rethrows their failures here. Tests press buttons
 * by firing Selection events, find windows by title or message text, and find each input as the
 * sibling after its label. Results are checked both in the client's tables and on the server over
 * HTTP through get and sede. The main window stays open throughout, while cerrarVentanas disposes
 * all other windows after each test; server data is never reset between tests.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import MainClass.IU;
import Peticiones.PeticionesGET;

/**
 * Un test por trabajo del programa, a traves de IU tal como arranca, contra el servidor de stubs/
 * arrancado en este proceso. GTK admite un solo Display por proceso: todos comparten una ejecucion
 * de IU, y cada test usa sus propios años.
 */
public class IUTest {

	/**
	 * The client's Display, found through the thread that runs it; every widget call must run on
	 * that thread, which is why ui exists.
	 */
	static Display display;
	/**
	 * The display's first shell once it answers; cerrarVentanas keeps it open, and ventana never
	 * treats it as a message window.
	 */
	static Shell principal;

	@BeforeAll
	static void arrancar() throws Exception {
		// With no arguments the server seeds from stubs/datos.json, resolved against the working
		// directory, and listens on localhost:8080, the address get uses.
		ServidorSedes.main(new String[0]);
		Thread hilo = new Thread(() -> IU.main(new String[0]));
		// A daemon thread does not keep the JVM alive once the tests finish.
		hilo.setDaemon(true);
		hilo.start();
		// El Display se registra antes de terminar de crearse: se reintenta hasta que atiende
		while (principal == null) {
			Thread.sleep(50);
			try {
				// Until the thread has a Display, display is null, so the syncExec call inside ui
				// throws a NullPointerException; the empty catch turns that into another pause and
				// retry.
				display = Display.findDisplay(hilo);
				ui(() -> principal = display.getShells()[0]);
			} catch (RuntimeException e) {
			}
		}
	}

	@AfterEach
	void cerrarVentanas() {
		// Without this, dialogs and forms left open by one test could be found by ventana in the
		// next. Tests may also call it partway through.
		ui(() -> Arrays.stream(display.getShells()).filter(shell -> shell != principal).forEach(Shell::dispose));
	}

	@Test
	void arrancaConLosBotonesConsultaYSedeJJOO() {
		ui(() -> {
			assertTrue(principal.isVisible());
			assertNotNull(control(principal, Button.class, "Consulta"));
			assertNotNull(control(principal, Button.class, "SedeJJOO"));
		});
	}

	@Test
	void consultaMuestraCadaFilaEnSieteColumnas() {
		// The expected rows are read from the server first, and the table must match them in the
		// same order. Each cell must equal String.valueOf of its JSON value, so a vecesSedes of 2
		// must show as "2".
		JSONArray filas = get("/consulta");
		// The expected left-to-right column order of the Consulta table.
		String[] claves = {"idPais", "nombrePais", "idCiudad", "nombreCiudad", "valor", "descripcionTipo", "vecesSedes"};
		ui(() -> {
			pulsar(principal, "Consulta");
			Table tabla = control(ventana("Consulta"), Table.class, null);
			assertEquals(7, tabla.getColumnCount());
			assertEquals(filas.length(), tabla.getItemCount());
			for (int i = 0; i < filas.length(); i++) {
				for (int c = 0; c < claves.length; c++) {
					assertEquals(String.valueOf(filas.getJSONObject(i).get(claves[c])), tabla.getItem(i).getText(c));
				}
			}
		});
	}

	@Test
	void sedeJJOOMuestraCadaSedeConSuTipoYCiudad() {
		JSONArray sedes = get("/sedeJJOO/getAll");
		ui(() -> {
			Table tabla = abrirSedes();
			assertEquals(sedes.length(), tabla.getItemCount());
			for (int i = 0; i < sedes.length(); i++) {
				JSONObject sede = sedes.getJSONObject(i);
				// An idTipoJJOO of 1 must show as INVIERNO and any other value as VERANO. The
				// third column is the name nested inside the sede's ciudad object.
				assertArrayEquals(new String[] {String.valueOf(sede.getInt("año")), sede.getInt("idTipoJJOO") == 1 ? "INVIERNO" : "VERANO",
						sede.getJSONObject("ciudad").getString("nombreCiudad")}, fila(tabla, i));
			}
		});
		// Si la carga falla, la ventana abre con su tabla vacia y EDIT pide una fila
		cerrarVentanas();
		ui(() -> sinServidor(() -> {
			Table tabla = abrirSedes();
			assertEquals(0, tabla.getItemCount());
			// With the table empty, nothing can be selected.
			pulsar(tabla.getShell(), "EDIT");
			assertNotNull(ventana("HAY QUE ELEGIR AL MENOS UNA FILA A EDITAR"));
		}));
	}

	@Test
	void addEnUnaCiudadExistente() {
		ui(() -> {
			Table tabla = abrirSedes();
			Shell formulario = formulario("2100", "VERANO");
			elegir(formulario, "CIUDAD:", "Tokio");
			pulsar(formulario, "OK");
			// A new sede is expected as the last row of the table, not in sorted position.
			assertArrayEquals(new String[] {"2100", "VERANO", "Tokio"}, fila(tabla, tabla.getItemCount() - 1));
		});
		// Checked after ui returns, so the HTTP call runs off the UI thread.
		assertEquals("Tokio", sede("2100", "VERANO").getJSONObject("ciudad").getString("nombreCiudad"));
	}

	@Test
	void addEnUnaCiudadNuevaDeUnPaisExistente() {
		ui(() -> {
			Table tabla = abrirSedes();
			// Cerrar la ventana tras Añadir Ciudad no deja sin efecto ese boton en el siguiente formulario
			pulsar(ventana("SedeJJOO"), "ADD");
			pulsar(ventana("Formulario"), "Añadir Ciudad");
			ventana("Formulario").close();
			// close disposes the earlier form, so ventana("Formulario") now finds only the new
			// one.
			Shell formulario = formulario("2101", "INVIERNO");
			// The NOMBRE CIUDAD and PAIS inputs are filled only after this button is pressed.
			pulsar(formulario, "Añadir Ciudad");
			escribir(formulario, "NOMBRE CIUDAD:", "Lyon");
			elegir(formulario, "PAIS:", "Francia");
			pulsar(formulario, "OK");
			assertArrayEquals(new String[] {"2101", "INVIERNO", "Lyon"}, fila(tabla, tabla.getItemCount() - 1));
			pulsar(principal, "Consulta");
			Table consulta = control(ventana("Consulta"), Table.class, null);
			// In the Consulta table, column 3 holds nombreCiudad and column 1 holds nombrePais,
			// following the key order checked in the Consulta test.
			assertTrue(Arrays.stream(consulta.getItems()).anyMatch(item -> item.getText(3).equals("Lyon") && item.getText(1).equals("Francia")));
		});
	}

	@Test
	void addEnUnaCiudadNuevaDeUnPaisNuevo() {
		ui(() -> {
			Table tabla = abrirSedes();
			Shell formulario = formulario("2102", "VERANO");
			// Sin servidor la lista de paises queda vacia, pero el formulario se completa
			sinServidor(() -> pulsar(formulario, "Añadir Ciudad"));
			// The PAIS list must be empty because it was loaded while the server was stopped.
			assertEquals(0, ((List) siguiente(formulario, "PAIS:")).getItemCount());
			escribir(formulario, "NOMBRE CIUDAD:", "Ciudad de México");
			escribir(formulario, "VALOR CIUDAD:", "35");
			pulsar(formulario, "Añadir Pais");
			escribir(formulario, "NOMBRE PAIS:", "México");
			escribir(formulario, "CODIGO PAIS:", "MX");
			escribir(formulario, "VALOR PAIS:", "30");
			pulsar(formulario, "OK");
			assertArrayEquals(new String[] {"2102", "VERANO", "Ciudad de México"}, fila(tabla, tabla.getItemCount() - 1));
		});
		JSONArray paises = get("/pais/get");
		// The newly created country is expected to be the last entry in the server's country list.
		JSONObject mexico = paises.getJSONObject(paises.length() - 1);
		// Name, code and valor are joined with spaces, so one assertion checks all three fields.
		assertEquals("México MX 30", mexico.getString("nombrePais") + " " + mexico.getString("codigoPais") + " " + mexico.getInt("valorPais"));
		JSONObject ciudad = sede("2102", "VERANO").getJSONObject("ciudad");
		assertEquals("Ciudad de México", ciudad.getString("nombreCiudad"));
	}

	@Test
	void editAbreUnFormularioPorFilaYCambiaLaCiudad() {
		// An array lets the lambda hand values out, since it may only capture effectively final
		// locals; it is filled inside ui and read after ui returns.
		String[] editada = new String[3];
		ui(() -> {
			Table tabla = abrirSedes();
			// Con otra ventana SedeJJOO abierta despues, EDIT actua sobre la tabla de su propia ventana
			pulsar(principal, "SedeJJOO");
			// Selects the first two rows of the first window's table, not the second window's, so
			// EDIT must open one form for each selected row.
			tabla.setSelection(new int[] {0, 1});
			pulsar(tabla.getShell(), "EDIT");
			assertEquals(2, Arrays.stream(display.getShells()).filter(shell -> shell.getText().equals("Formulario Edición")).count());
			Shell edicion = ventana("Formulario Edición");
			// The year shown on the form tells which of the two selected rows this form edits.
			String año = ((Label) siguiente(edicion, "AÑO:")).getText();
			elegir(edicion, "CIUDAD:", "Nagano");
			pulsar(edicion, "OK");
			// The edited row is whichever of rows 0 and 1 has that year. If row 0 shows the form's
			// year, index is 0; otherwise it is 1.
			int indice = fila(tabla, 0)[0].equals(año) ? 0 : 1;
			System.arraycopy(fila(tabla, indice), 0, editada, 0, 3);
		});
		assertEquals("Nagano", editada[2]);
		assertEquals("Nagano", sede(editada[0], editada[1]).getJSONObject("ciudad").getString("nombreCiudad"));
	}

	@Test
	void deleteTrasConfirmarYCancelNoBorraNada() {
		int total = get("/sedeJJOO/getAll").length();
		String[] borrada = new String[3];
		ui(() -> {
			Table tabla = abrirSedes();
			// The row is copied before deletion so that its year and type can be looked up on the
			// server afterwards.
			System.arraycopy(fila(tabla, 0), 0, borrada, 0, 3);
			tabla.setSelection(0);
			pulsar(ventana("SedeJJOO"), "DELETE");
			// Cancel must leave both the table and the server unchanged.
			pulsar(ventana("Seguro que quiere eliminar estas sedes?"), "Cancel");
			assertEquals(total, tabla.getItemCount());
			assertEquals(total, get("/sedeJJOO/getAll").length());
			pulsar(ventana("SedeJJOO"), "DELETE");
			pulsar(ventana("Seguro que quiere eliminar estas sedes?"), "OK");
			assertEquals(total - 1, tabla.getItemCount());
		});
		assertEquals(total - 1, get("/sedeJJOO/getAll").length());
		// sede returns null once no sede has that year and type.
		assertNull(sede(borrada[0], borrada[1]));
	}

	@Test
	void erroresDeFormularioYDeSeleccion() {
		ui(() -> {
			abrirSedes();
			// An empty year with a type chosen must be refused before any request is sent.
			pulsar(formulario("", "VERANO"), "OK");
			assertNotNull(ventana("TIENE QUE INSERTAR UN AÑO"));
			// A freshly opened table has no selection, so EDIT and DELETE must each report that.
			pulsar(ventana("SedeJJOO"), "EDIT");
			assertNotNull(ventana("HAY QUE ELEGIR AL MENOS UNA FILA A EDITAR"));
			pulsar(ventana("SedeJJOO"), "DELETE");
			assertNotNull(ventana("HAY QUE ELEGIR AL MENOS UNA FILA A ELIMINAR"));
		});
	}

	@Test
	void unaSedeRepetidaMuestraElErrorDelServidorYNoAñadeFila() {
		int total = get("/sedeJJOO/getAll").length();
		ui(() -> {
			Table tabla = abrirSedes();
			// The first row's year and type already exist, so adding them again repeats a sede.
			String[] repetida = fila(tabla, 0);
			Shell formulario = formulario(repetida[0], repetida[1]);
			elegir(formulario, "CIUDAD:", "Tokio");
			pulsar(formulario, "OK");
			// The server answers a duplicate with status 409, and the error window's text must
			// contain that code.
			assertNotNull(ventana("409"));
			assertEquals(total, tabla.getItemCount());
		});
		assertEquals(total, get("/sedeJJOO/getAll").length());
	}

	// Ayudantes: todos menos get y sede se llaman en el hilo de la interfaz, dentro de ui

	// Un fallo dentro de syncExec mataria tambien el hilo de IU: se recoge alli y se lanza aqui
	static void ui(Runnable pasos) {
		// A one-element array carries the failure out of the lambda.
		Throwable[] fallo = new Throwable[1];
		display.syncExec(() -> {
			try {
				pasos.run();
			} catch (Throwable t) {
				fallo[0] = t;
			}
		});
		if (fallo[0] != null) {
			// Wrapping keeps the original failure as the cause, and rethrowing fails the calling
			// test.
			throw new AssertionError(fallo[0]);
		}
	}

	// Para el servidor mientras corren los pasos, y lo vuelve a arrancar con los mismos datos
	static void sinServidor(Runnable pasos) {
		// stop(0) closes the server at once, without waiting for exchanges in progress.
		ServidorSedes.servidor.stop(0);
		try {
			pasos.run();
		} finally {
			try {
				// A stopped HttpServer cannot be started again, so arrancar creates a new one. The
				// static maps are left alone, so the data is the same as before.
				ServidorSedes.arrancar();
			} catch (java.io.IOException e) {
				// Converted to an unchecked exception because Runnable steps and the finally block
				// cannot throw a checked IOException.
				throw new RuntimeException(e);
			}
		}
	}

	static JSONArray get(String ruta) {
		try {
			// The body must parse as a JSON array. Any failure, including an HTTP error status,
			// becomes a RuntimeException.
			return new JSONArray(PeticionesGET.peticionHttpGET("http://localhost:8080" + ruta));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// La sede del servidor con ese año y tipo, o null
	static JSONObject sede(String año, String tipo) {
		for (Object i : get("/sedeJJOO/getAll")) {
			JSONObject sede = (JSONObject) i;
			// The type text is mapped back to an id: "INVIERNO" gives 1 and anything else gives 2.
			// For example, ("2100", "VERANO") matches año 2100 with idTipoJJOO 2.
			if (String.valueOf(sede.getInt("año")).equals(año) && sede.getInt("idTipoJJOO") == (tipo.equals("INVIERNO") ? 1 : 2)) {
				return sede;
			}
		}
		return null;
	}

	static Table abrirSedes() {
		pulsar(principal, "SedeJJOO");
		// Returns the first Table anywhere inside the window titled SedeJJOO.
		return control(ventana("SedeJJOO"), Table.class, null);
	}

	static Shell formulario(String año, String tipo) {
		// ADD must open a shell titled Formulario. Year and type are filled here, and callers add
		// the city fields.
		pulsar(ventana("SedeJJOO"), "ADD");
		Shell formulario = ventana("Formulario");
		escribir(formulario, "AÑO:", año);
		elegir(formulario, "TIPO JJOO:", tipo);
		return formulario;
	}

	static String[] fila(Table tabla, int indice) {
		// Only the first three columns are read: year, type and city.
		return new String[] {tabla.getItem(indice).getText(0), tabla.getItem(indice).getText(1), tabla.getItem(indice).getText(2)};
	}

	// La ventana con ese titulo o, si no la hay, una ventana sin titulo con ese texto
	static Shell ventana(String texto) {
		for (Shell shell : display.getShells()) {
			// An exact title match is tried first, across all shells, including the main one.
			if (shell.getText().equals(texto)) {
				return shell;
			}
		}
		for (Shell shell : display.getShells()) {
			// The fallback handles untitled message windows. It skips the main window and checks
			// only direct children whose Button or Label text contains the wanted text, so "409"
			// matches a label that only includes it.
			if (shell != principal && shell.getText().isEmpty() && Arrays.stream(shell.getChildren()).anyMatch(c -> texto(c).contains(texto))) {
				return shell;
			}
		}
		return null;
	}

	static String texto(Control control) {
		// Any other control gives "", so it only matches a null or empty wanted text.
		return control instanceof Button ? ((Button) control).getText() : control instanceof Label ? ((Label) control).getText() : "";
	}

	// El primer control de ese tipo, y de ese texto si no es null, dentro de raiz
	static <T extends Control> T control(Composite raiz, Class<T> tipo, String texto) {
		// Searches depth-first in child order and returns null if nothing matches. Callers
		// dereference the result, so a missing control fails as a NullPointerException reported
		// through ui.
		for (Control hijo : raiz.getChildren()) {
			if (tipo.isInstance(hijo) && (texto == null || texto.equals(texto(hijo)))) {
				return tipo.cast(hijo);
			}
			T encontrado = hijo instanceof Composite ? control((Composite) hijo, tipo, texto) : null;
			if (encontrado != null) {
				return encontrado;
			}
		}
		return null;
	}

	// El control que sigue a la etiqueta
	static Control siguiente(Composite raiz, String etiqueta) {
		Label label = control(raiz, Label.class, etiqueta);
		// Relies on the input being the label's next sibling in its parent's child order. If the
		// label is the last child, get throws IndexOutOfBoundsException.
		java.util.List<Control> hermanos = Arrays.asList(label.getParent().getChildren());
		return hermanos.get(hermanos.indexOf(label) + 1);
	}

	static void pulsar(Composite raiz, String boton) {
		// notifyListeners runs the Selection listeners immediately on this thread, without a real
		// click, so their effects are in place when it returns.
		control(raiz, Button.class, boton).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Sets the text directly, as a user typing would leave it.
	 */
	static void escribir(Composite raiz, String etiqueta, String valor) {
		((Text) siguiente(raiz, etiqueta)).setText(valor);
	}

	/**
	 * Replaces the list's selection with just that value.
	 */
	static void elegir(Composite raiz, String etiqueta, String valor) {
		((List) siguiente(raiz, etiqueta)).setSelection(new String[] {valor});
	}

}
