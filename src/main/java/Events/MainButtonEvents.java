package Events;

import Peticiones.PeticionesGET;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainButtonEvents { // Al clicar un boton principal se abrira la interfaz respectiva a la consulta que se haya hecho, su post y su delete.

	/**
	 * Each call to consulta or sedeJJOO replaces these fields. The buttons of a SedeJJOO window act
	 * on that window's own table, and DELETE on the array fetched when it was pressed.
	 */
	private static Shell shellConsulta, shellSedeJJOO;
	private static Table tableConsulta;
	private static JSONArray jsonsConsulta;
	static JSONArray jsonsSedeJJOO;
	
	public static void consulta(Display display) { // SolicitaJSON y recoge todas las tuplas completando la informacion en una tabla. 
		 
		shellConsulta = new Shell(display);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		shellConsulta.setText("Consulta");
		// Width and height 0 are replaced by pack(); only the position matters.
		shellConsulta.setBounds(200, 300, 0, 0);
		shellConsulta.setLayout(gridLayout);
		String url = "http://localhost:8080/consulta";
		try {
			// The table is created only after the request and parse succeed. On failure the
			// exception is caught and an empty window still opens.
			jsonsConsulta = new JSONArray(PeticionesGET.peticionHttpGET(url)); 
			tableConsulta = new Table(shellConsulta, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
			tableConsulta.setHeaderVisible(true);
			tableConsulta.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			String[] titles = new String[] {"idPais", "nombrePais", "idCiudad", "nombreCiudad", "valor", "descripcionTipo", "vecesSedes"};
			for (int i = 0; i<titles.length; i++) {  
				TableColumn column = new TableColumn(tableConsulta, SWT.NONE); 
				column.setText(titles[i]); 
			}
			for (Object i : jsonsConsulta) {  
				JSONObject tupla = (JSONObject) i;
				TableItem item = new TableItem(tableConsulta, SWT.NONE); 
				// getInt and getString throw if a key is missing or has the wrong type. That stops
				// filling at that row, and the exception is caught below.
				item.setText(0, String.valueOf(tupla.getInt("idPais")));
				item.setText(1, tupla.getString("nombrePais"));
				item.setText(2, String.valueOf(tupla.getInt("idCiudad")));
				item.setText(3, tupla.getString("nombreCiudad")); 
				item.setText(4, String.valueOf(tupla.getInt("valor"))); 
				item.setText(5, tupla.getString("descripcionTipo"));
				item.setText(6, String.valueOf(tupla.getInt("vecesSedes"))); 
			}
			// Columns are packed after the rows are filled so that each width fits its content.
			for (int i=0; i<titles.length; i++) {  
				tableConsulta.getColumn(i).pack();
			}
			// 200 is a height hint; the width is computed from the packed columns.
			tableConsulta.setSize(tableConsulta.computeSize(SWT.DEFAULT, 200));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		shellConsulta.pack();
		shellConsulta.open();	
	}
	
	public static void sedeJJOO(Display display) { // SolicitaJSON y recoge todas las tuplas completando la informacion en una tabla. 
														
		shellSedeJJOO = new Shell(display);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		shellSedeJJOO.setText("SedeJJOO");
		shellSedeJJOO.setBounds(1100, 300, 0, 0);
		shellSedeJJOO.setLayout(gridLayout);
		String url = "http://localhost:8080/sedeJJOO/getAll";
		// MULTI lets several rows be selected. EDIT and DELETE both work over the whole
		// selection. The table exists before the request, so the buttons have it even if the
		// load fails.
		final Table tableSedeJJOO = new Table(shellSedeJJOO, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		try {
			tableSedeJJOO.setHeaderVisible(true);
			tableSedeJJOO.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			String[] titles = new String[] {"Año", "Tipo JJOO", "Nombre Ciudad"};
			for (int i=0; i<titles.length; i++) {  
				TableColumn column = new TableColumn(tableSedeJJOO, SWT.NONE); 
				column.setText(titles[i]); 
			}
			jsonsSedeJJOO = new JSONArray(PeticionesGET.peticionHttpGET(url)); 
			for (Object i : jsonsSedeJJOO) {  
				JSONObject tupla = (JSONObject) i;
				TableItem item = new TableItem(tableSedeJJOO, SWT.NONE); 
				item.setText(0, String.valueOf(tupla.getInt("año"))); 
				// An idTipoJJOO of 1 shows INVIERNO. Any other value shows VERANO.
				if (tupla.getInt("idTipoJJOO") == 1) {
					item.setText(1, "INVIERNO");	
				}else {
					item.setText(1, "VERANO");	
				}
				// The city name comes from the nested "ciudad" object. String.valueOf also accepts
				// non-string values.
				item.setText(2, String.valueOf(tupla.getJSONObject("ciudad").get("nombreCiudad")));			
			}	
			for (int i=0; i<titles.length; i++) {  
				tableSedeJJOO.getColumn(i).pack();
			}
			tableSedeJJOO.setSize(tableSedeJJOO.computeSize(SWT.DEFAULT, 200)); 
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Composite composite = new Composite(shellSedeJJOO, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 3;
		composite.setLayout(buttonLayout);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		composite.setLayoutData(gridData);
		
		Button add = new Button (composite, SWT.PUSH);
		add.setText("ADD");
		add.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		    	PostEvents.add(display, tableSedeJJOO);
		    }
		});
		
		Button edit = new Button (composite, SWT.PUSH);
		edit.setText("EDIT");
		edit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (tableSedeJJOO.getSelectionCount() != 0) { // Si se ha seleccionado al menos una fila se abren tantos shells como filas seleccionadas
					// x grows by 190 before each shell, so the edit forms open at 190, 380, 570…
					// along y = 300.
					int x = 0;
					int y = 300;
					for (int i:tableSedeJJOO.getSelectionIndices()) {
						Shell shellEdit = new Shell(display);
						shellEdit.setText("Formulario Edición");
						GridLayout editLayout = new GridLayout();
						editLayout.numColumns = 2;
						x += 190;
						shellEdit.setBounds(x, y, 0, 0);
						shellEdit.setLayout(editLayout);
						Label lAño = new Label(shellEdit, SWT.NONE);
						lAño.setText("AÑO:");
						Label lAñoEdit = new Label(shellEdit, SWT.NONE);
						lAñoEdit.setText(tableSedeJJOO.getItem(i).getText(0));
						Label lJJOO = new Label(shellEdit, SWT.NONE);
						lJJOO.setText("TIPO DE JJOO:");										
						Label lJJOOEdit = new Label(shellEdit, SWT.NONE);
						lJJOOEdit.setText(tableSedeJJOO.getItem(i).getText(1));
						Label lCiudad = new Label(shellEdit, SWT.NONE);
						lCiudad.setText("CIUDAD:");
						List ciudadesListEdit = new List(shellEdit, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
						try {
							// Las ciudades se obtienen del recurso consulta
							JSONArray ciudadesArray = new JSONArray(PeticionesGET.peticionHttpGET("http://localhost:8080/consulta"));
							for (Object e1 : ciudadesArray) {
								JSONObject tupla = (JSONObject) e1;
								ciudadesListEdit.add(tupla.getString("nombreCiudad"));
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// i is the row's index in the table, so the edit targets that row.
						PostEvents.edit(display, shellEdit, ciudadesListEdit, tableSedeJJOO, i);
					}
				}else {
					PostEvents.exceptionShell("HAY QUE ELEGIR AL MENOS UNA FILA A EDITAR", display); // Muestro mensaje de error
				}
			}
		});
		
		Button delete = new Button (composite, SWT.PUSH);
		delete.setText("DELETE");
		delete.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		    	// The selected table indices are used as positions in this fresh array, so the
		    	// server must return rows in the same order the table shows them. If the request
		    	// fails, the error is shown and nothing is deleted.
		    	try { // Solicitamos el JSON al recurso de nuevo
					jsonsSedeJJOO = new JSONArray(PeticionesGET.peticionHttpGET(url));
				} catch (JSONException e1) {
					PostEvents.exceptionShell(e1.getMessage(), display);
					return;
				} catch (Exception e1) {
					PostEvents.exceptionShell(e1.getMessage(), display);
					return;
				} 
		    	// The remote delete and the local removal on OK both use the indices and the array
		    	// captured here.
		    	int[] indices = tableSedeJJOO.getSelectionIndices();
		    	final JSONArray jsons = jsonsSedeJJOO;
		    	if (tableSedeJJOO.getSelectionCount() != 0) {  // Si se ha seleccionado al menos una fila se pide confirmacion
		    		Shell shellConfirmacion = new Shell(display);
		        	shellConfirmacion.setBounds(800, 600, 0, 0);
					GridLayout gridLayout = new GridLayout();
					gridLayout.numColumns = 2;
					gridLayout.marginWidth = 45;
					shellConfirmacion.setLayout(gridLayout);
					Label label = new Label(shellConfirmacion, SWT.NONE);
					label.setText("Seguro que quiere eliminar estas sedes?");
					
					Composite composite = new Composite(shellConfirmacion, SWT.NONE);
					GridLayout buttonLayout = new GridLayout();
					buttonLayout.numColumns = 2;
					composite.setLayout(buttonLayout);
					GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
					gridData.horizontalSpan = 2;
					composite.setLayoutData(gridData);
					
					Button ok = new Button (composite, SWT.PUSH);
					ok.setText("OK");
					ok.addSelectionListener(new SelectionAdapter() {
					    public void widgetSelected(SelectionEvent e) {
							// The confirmation window is closed before the delete starts.
							shellConfirmacion.dispose();
							PostEvents.delete(display, jsons, indices); // ELIMINAMOS DE FORMA EXTERNA
							tableSedeJJOO.remove(indices); // ELIMINAMOS DE FORMA LOCAL
					    }
					});
					
					Button cancel = new Button (composite, SWT.PUSH);
					cancel.setText("Cancel");
					cancel.addSelectionListener(new SelectionAdapter() {
					    public void widgetSelected(SelectionEvent event) {
							shellConfirmacion.dispose();
					    }
					});	
					shellConfirmacion.pack();
					shellConfirmacion.open();
		    	}else {
					PostEvents.exceptionShell("HAY QUE ELEGIR AL MENOS UNA FILA A ELIMINAR", display); // Muestro mensaje de error
				}
			}
		});
		
		shellSedeJJOO.pack();
		shellSedeJJOO.open(); // En este caso desde los shell abiertos mediante el boton principal se podra realizar posts, editar y eliminar datos.								
	}

}
