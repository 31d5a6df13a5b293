/*
 * Builds SWT windows that send create, delete and update requests to a server at localhost:8080.
 * Each record is keyed by a year and a type, INVIERNO (id 1) or VERANO (id 2), and the windows add
 * or rewrite rows of a caller's Table to match. add can link a record to an existing city by id.
 * After its city button is pressed, add instead rebuilds its own OK and Cancel buttons so the
 * record is sent with a new city, and optionally a new country, whose ids are the highest ids on
 * the server plus one. The add form keeps its widgets and flags in static fields shared by every
 * call, so each way out of the form resets the four flags. exceptionShell is the shared error
 * display: a small window whose only button shows the message and closes it.
 */
package Events;

import Peticiones.PeticionesDELETE;
import Peticiones.PeticionesGET;
import Peticiones.PeticionesPOST;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostEvents {
	
	/**
	 * Every exit path of the add form, closing its window included, resets these four flags before
	 * disposing it, because they are static and outlive the shell; a stale addCiudadAlreadyExist=true
	 * would stop the next form from building the city group.
	 */
	static boolean addCiudad=false;
	static boolean addPais=false;
	static boolean addCiudadAlreadyExist=false;
	static boolean addPaisAlreadyExist=false;
	/**
	 * Shared layout for the add shell. The city and country handlers replace this static with
	 * fresh instances, so a later add call sets numColumns on, and lays out with, whichever
	 * instance was assigned last.
	 */
	static GridLayout gridLayout= new GridLayout();
	/**
	 * Static layout data. The city handler replaces it with a fill, two-column-span instance, and
	 * the country group later reuses that instance as its own layout data.
	 */
	static GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
	/**
	 * Inputs of the new-city and new-country groups. They exist only after the matching button was
	 * pressed and are read by the rebuilt OK handler.
	 */
	static Text nombreCiudad;
	static Text valorCiudad;
	static Text nombrePais;
	static Text codigoPais;
	static Text valorPais;
	/**
	 * Reassigned when the city group is built, so these fields point at the buttons currently
	 * shown.
	 */
	static Button cancelButtonAdd;
	private static Button cancelButtonEdit;
	static Button okButtonAdd;
	private static Button okButtonEdit;
	/**
	 * Names of existing cities; disposed once the city group takes its place.
	 */
	static List ciudadesListAdd;
	/**
	 * Country names offered for a new city; disposed when the country group takes its place.
	 */
	static List paisesList;
	static Label label;
	/**
	 * Scratch slot reused by the loops that read server arrays.
	 */
	static JSONObject tupla;
	
	/**
	 * Opens the add form for one record and appends a row to tableSedeJJOO once the server accepts
	 * it. Every OK path, valid or not, ends by disposing the form; validation errors appear in a
	 * separate exceptionShell window.
	 */
	public static void add(Display display, Table tableSedeJJOO){

		final Shell shellAdd = new Shell(display);
		shellAdd.setText("Formulario");
		gridLayout.numColumns=2;
		// Only the position matters here; pack later sets the size from the content.
		shellAdd.setBounds(500, 300, 0, 0);
		shellAdd.setLayout(gridLayout);
		// url receives the record together with a new city object, while url2 receives it with the
		// id of an existing city.
		final String url = "http://localhost:8080/sedeJJOO/postfully/";
		final String url2="http://localhost:8080/sedeJJOO/post/";
		
		new Label(shellAdd, SWT.NONE).setText("AÑO:");
		final Text año = new Text(shellAdd, SWT.NONE);
		gridData.horizontalSpan=2;
		año.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		
		new Label(shellAdd, SWT.NONE).setText("TIPO JJOO:");
		final List tipoJJOO = new List(shellAdd, SWT.BORDER | SWT.V_SCROLL| SWT.SINGLE);
		tipoJJOO.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		tipoJJOO.setItems(new String[]{"INVIERNO","VERANO"});
		
		label = new Label(shellAdd, SWT.NONE);
		label.setText("CIUDAD:");
		ciudadesListAdd = new List(shellAdd, SWT.BORDER | SWT.V_SCROLL| SWT.SINGLE);
		
		//Se introduce el nombre de las ciudades en el list
		try {
			// Each object returned by /consulta supplies one city name. If the request or parsing
			// fails, the message is shown and the form still opens with an empty list.
			JSONArray ciudadesArray = new JSONArray (PeticionesGET.peticionHttpGET("http://localhost:8080/consulta"));
			
			for (Object i : ciudadesArray) {
				tupla = (JSONObject) i;
				ciudadesListAdd.add(tupla.getString("nombreCiudad"));
			}
				
		} catch (Exception e1) {
			exceptionShell(e1.getMessage(),display);
		}
		
		final Button addCity = new Button(shellAdd, SWT.PUSH);
		addCity.setText("Añadir Ciudad");
		addCity.addSelectionListener(new SelectionAdapter(){
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Keeps the city group from being built twice in one form.
				if (!addCiudadAlreadyExist){
					
					addCiudad=true;
					
					// The existing-city label and list are removed, so in this mode the record
					// always carries a new city.
					label.dispose();
					ciudadesListAdd.dispose();
					gridData.horizontalSpan=2;
					final Group ciudadInfo = new Group(shellAdd, SWT.NONE);
					ciudadInfo.setText("Ciudad Info");
					gridLayout= new GridLayout();
					gridLayout.numColumns=2;
					ciudadInfo.setLayout(gridLayout);
					gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
					gridData.horizontalSpan=2;
					ciudadInfo.setLayoutData(gridData);
					
					new Label(ciudadInfo, SWT.NONE).setText("NOMBRE CIUDAD:");
					nombreCiudad = new Text(ciudadInfo, SWT.SINGLE | SWT.BORDER);
					nombreCiudad.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
					
					new Label(ciudadInfo, SWT.NONE).setText("VALOR CIUDAD:");
					valorCiudad = new Text(ciudadInfo, SWT.SINGLE | SWT.BORDER);
					valorCiudad.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
					
					new Label(ciudadInfo, SWT.NONE).setText("PAIS:");
					paisesList = new List(ciudadInfo, SWT.BORDER | SWT.V_SCROLL| SWT.SINGLE);
					
					// Country names come from the server; if the request fails, the error is shown
					// and the list stays empty.
					String paises[]= null;
					try {
						JSONArray paisesArray = new JSONArray (PeticionesGET.peticionHttpGET("http://localhost:8080/pais/get"));
						int cont=0;
						paises = new String[paisesArray.length()];	
						for (Object i : paisesArray) {
							tupla = (JSONObject) i;
							paises[cont]=tupla.getString("nombrePais");
							cont++;
						}
						paisesList.setItems(paises);
							
					} catch (Exception e1) {
						exceptionShell(e1.getMessage(),display);
					}
					
					final Button addCountry = new Button(ciudadInfo, SWT.PUSH);
					addCountry.setText("Añadir Pais");
					addCountry.addSelectionListener(new SelectionAdapter(){
						@Override
						public void widgetSelected(SelectionEvent event) {
							// Same guard for the country group. Once it is built, the country list
							// is gone and a new country is required.
							if (!addPaisAlreadyExist){
								paisesList.dispose();
								addPais=true;
								final Group paisInfo = new Group(ciudadInfo, SWT.NONE);
								paisInfo.setText("Pais Info");
								gridLayout= new GridLayout();
								gridLayout.numColumns=2;
								paisInfo.setLayout(gridLayout);
								// Reuses the static fill, span-two data set when the city group
								// was built, so the group fills both columns of ciudadInfo.
								paisInfo.setLayoutData(gridData);
								
								new Label(paisInfo, SWT.NONE).setText("NOMBRE PAIS:");
								nombrePais = new Text(paisInfo, SWT.SINGLE | SWT.BORDER);
								nombrePais.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
								
								new Label(paisInfo, SWT.NONE).setText("CODIGO PAIS:");
								codigoPais = new Text(paisInfo, SWT.SINGLE | SWT.BORDER);
								codigoPais.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
								
								new Label(paisInfo, SWT.NONE).setText("VALOR PAIS:");
								valorPais = new Text(paisInfo, SWT.SINGLE | SWT.BORDER);
								valorPais.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
								
								// The inner group is packed before the shell so the shell's size
								// accounts for the new fields.
								shellAdd.update();
								ciudadInfo.pack();
								shellAdd.pack();
								addPaisAlreadyExist=true;
								addCountry.dispose();
							}
							
						}
						
					});
					
					// GridLayout places children in creation order, so the old buttons would sit
					// above the city group. They are disposed and a new button row is created
					// below it, with handlers that send the full city.
					cancelButtonAdd.dispose();
					okButtonAdd.dispose();
					
					Composite composite = new Composite(shellAdd, SWT.NONE);
					GridLayout buttonLayout = new GridLayout();
					buttonLayout.numColumns = 2;
					composite.setLayout(buttonLayout);		
					GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
					gridData.horizontalSpan = 2;
					composite.setLayoutData(gridData);
					
					cancelButtonAdd = new Button(composite, SWT.PUSH);
					cancelButtonAdd.setText("Cancel");
					
					okButtonAdd = new Button(composite, SWT.PUSH);
					okButtonAdd.setText("OK");
					// Replaces the original OK behaviour: same year and type checks, then the new
					// city (and country) are validated and posted to url.
					okButtonAdd.addSelectionListener(new SelectionAdapter(){
						@Override
						public void widgetSelected(SelectionEvent event) {
								JSONObject json = new JSONObject();
								
								// An empty year or a missing type aborts the whole form, not just
								// the step: the shell is disposed before the message window opens.
								if(año.getText().equals("")){
									//Antes de cerrar las shells se establycen a false las siguients variables 
									addCiudad=false;
									addPais=false;
									addCiudadAlreadyExist=false;
									addPaisAlreadyExist=false;
									shellAdd.dispose();
									exceptionShell("TIENE QUE INSERTAR UN AÑO",display);
								}
								else{
									json.put("año", año.getText());
									
									if(tipoJJOO.getSelectionCount()==0){
										//Antes de cerrar las shells se establycen a false las siguients variables 
										addCiudad=false;
										addPais=false;
										addCiudadAlreadyExist=false;
										addPaisAlreadyExist=false;
										shellAdd.dispose();
										exceptionShell("TIENE QUE INSERTAR UN TIPO DE JJOO",display);
									}
									else{
										
										// The list holds exactly two items, so anything but
										// INVIERNO is VERANO; for example, VERANO gives idTipoJJOO
										// 2.
										if(tipoJJOO.getSelection()[0].equals("INVIERNO")){
											final int idTipoJJOO=1;
											json.put("idTipoJJOO", idTipoJJOO);
								    		añoTipoCorrecto(json, idTipoJJOO, año.getText());
								    	}
								    	else{
								    		final int idTipoJJOO=2;
								    		json.put("idTipoJJOO", idTipoJJOO);	
								    		añoTipoCorrecto(json, idTipoJJOO, año.getText());
								    		
								    	}
									}
								}
							
								
						}
						// Builds the ciudad object and hands it to paisCorrecto. A missing
						// required field disposes the form and shows a message. The finally block
						// clears the flags and disposes the shell on every outcome, including
						// success and the returns in the catches.
						private void añoTipoCorrecto(JSONObject json, int idTipoJJOO, String año) {
							if(addCiudad){
								JSONObject ciudad = new JSONObject();
								try {
									// The new city's id is fetched before the name check, so an
									// empty name still costs a GET request. The id is stored as a
									// string; for example, server ids 0 and 4 give "5".
									ciudad.put("idCiudad", findIdCiudad().toString());
									if(nombreCiudad.getText().equals("")){
										//Antes de cerrar las shells se establycen a false las siguients variables 
										addCiudad=false;
										addPais=false;
										addCiudadAlreadyExist=false;
										addPaisAlreadyExist=false;
										shellAdd.dispose();
										exceptionShell("TIENE QUE INTRODUCIR EL NOMBRE DE LA CIUDAD",display);
									}
									else{
										ciudad.put("nombreCiudad", nombreCiudad.getText());
										// valorCiudad is optional and is left out of the object
										// when empty.
										if(!valorCiudad.getText().equals("")){
											ciudad.put("valorCiudad", valorCiudad.getText());
										}
										JSONObject pais = new JSONObject();
										// These two ifs are exclusive. addPais changes only on the
										// reset paths, which set it to false, so at most one
										// branch reaches paisCorrecto.
										if(!addPais){
											// An existing country must be picked, and its id is
											// looked up by name on the server.
											if(paisesList.getSelectionCount()==1){
												pais.put("idPais", findIdPais(paisesList.getSelection()[0]));
												ciudad.put("pais", pais);
												paisCorrecto(json, ciudad, idTipoJJOO, tableSedeJJOO);
											}
											else{
												//Antes de cerrar las shells se establycen a false las siguients variables 
												addCiudad=false;
												addPais=false;
												addCiudadAlreadyExist=false;
												addPaisAlreadyExist=false;
												shellAdd.dispose();
												exceptionShell("TIENE QUE MARCAR UN PAIS",display);
											}
										}
										if(addPais){
											// The new country's id is the highest server idPais
											// plus one, stored as a string. Name, code and value
											// are all required and are checked in that order.
											pais.put("idPais", findIdPais().toString());
											if(nombrePais.getText().equals("")){
												addCiudad=false;
												addPais=false;
												addCiudadAlreadyExist=false;
												addPaisAlreadyExist=false;
												shellAdd.dispose();
												exceptionShell("TIENE QUE INTRODUCIR EL NOMBRE DEL PAIS",display);
											}
											else{
												pais.put("nombrePais", nombrePais.getText());
												if(codigoPais.getText().equals("")){
													addCiudad=false;
													addPais=false;
													addCiudadAlreadyExist=false;
													addPaisAlreadyExist=false;
													shellAdd.dispose();
													exceptionShell("TIENE QUE INTRODUCIR EL CODIGO DEL PAIS",display);
												}
												else{
													pais.put("codigoPais", codigoPais.getText());
													if(valorPais.getText().equals("")){
														addCiudad=false;
														addPais=false;
														addCiudadAlreadyExist=false;
														addPaisAlreadyExist=false;
														shellAdd.dispose();
														exceptionShell("TIENE QUE INTRODUCIR EL VALOR DEL PAIS",display);
													}
													else{
														pais.put("valorPais", valorPais.getText());
														ciudad.put("pais", pais);
														paisCorrecto(json, ciudad, idTipoJJOO, tableSedeJJOO);
													}
												}
											}
										}
									}
								} 
								catch (JSONException e) {
									exceptionShell(e.getMessage(),display);
									return;
								} catch (Exception e) {
									exceptionShell(e.getMessage(),display);
									return;
								}
								finally {
									//Antes de cerrar las shells se establycen a false las siguients variables 
									addCiudad=false;
									addPais=false;
									addCiudadAlreadyExist=false;
									addPaisAlreadyExist=false;
									shellAdd.dispose();
								}
							}
						}
						
						// Adds ciudad under the key ciudad and posts to url plus year and type;
						// for example, year 2024 with VERANO posts to postfully/2024/2. The table
						// row is added only if the POST returns without throwing.
						private void paisCorrecto(JSONObject json, JSONObject ciudad, int idTipoJJOO, Table tableSedeJJOO) throws Exception {
							json.put("ciudad", ciudad);
							PeticionesPOST.peticionHttpPOST(url+año.getText()+"/"+idTipoJJOO, json);
							
							TableItem item = new TableItem(tableSedeJJOO, SWT.NULL);
							// getInt parses the year string stored earlier, so "2024" becomes
							// 2024. A non-numeric year throws here and is caught by the caller's
							// catch.
							item.setText(0, String.valueOf(json.getInt("año")));
							if(json.getInt("idTipoJJOO")==1)
								item.setText(1,"INVIERNO");
							else
								item.setText(1,"VERANO");
							item.setText(2, ciudad.getString("nombreCiudad"));
						}
						
						//Devuelve el siguiente id de pais libre
						private Integer findIdPais() throws JSONException, Exception {
							// Starts at 0 and jumps past each id at least as large. For example,
							// ids 3, 7, 5 give 4, then 8, and 5 leaves it at 8. An empty array
							// gives 0.
							Integer toret = 0;
							JSONArray paisesArray = new JSONArray(PeticionesGET.peticionHttpGET("http://localhost:8080/pais/get"));
							for (Object i : paisesArray) {
								JSONObject pais = (JSONObject) i;
								if(toret <= pais.getInt("idPais")){
									toret = pais.getInt("idPais")+1;
								}
							}
							return toret;
						}
						
						// Linear search by name that returns the first match. A name absent from
						// the server runs past the end, and getJSONObject then throws
						// JSONException.
						private Integer findIdPais(String nombrePais) throws JSONException, Exception {
							JSONArray paisesArray = new JSONArray(PeticionesGET.peticionHttpGET("http://localhost:8080/pais/get"));
							int cont = 0;
							while(!paisesArray.getJSONObject(cont).getString("nombrePais").equals(nombrePais)){
								cont++;
							}
							return paisesArray.getJSONObject(cont).getInt("idPais");
						}
						
						//Devuelve el siguiente id de ciudad libre
						private Integer findIdCiudad() throws JSONException, Exception {
							// Same max-plus-one rule as findIdPais, applied to the idCiudad values
							// from /consulta.
							Integer toret = 0;
							JSONArray ciudadesArray = new JSONArray(PeticionesGET.peticionHttpGET("http://localhost:8080/consulta"));
							for (Object i : ciudadesArray) {
								JSONObject ciudad = (JSONObject) i;
								if(toret <= ciudad.getInt("idCiudad")){
									toret = ciudad.getInt("idCiudad")+1;
								}
							}
							return toret;
						}

						
					});
					
					// The rebuilt Cancel needs its own listener, since the old listener went away
					// with the disposed button.
					cancelButtonAdd.addSelectionListener(new SelectionAdapter(){
						@Override
						public void widgetSelected(SelectionEvent event) {
							//Antes de cerrar las shells se establycen a false las siguients variables 
							addCiudad=false;
							addPais=false;
							addCiudadAlreadyExist=false;
							addPaisAlreadyExist=false;
							shellAdd.dispose();
						}
						
					});
					shellAdd.update();
					shellAdd.pack();
					// Marking the group as built and disposing the button makes this branch run at
					// most once per form.
					addCiudadAlreadyExist=true;
					addCity.dispose();
				}
				// Runs even when the guard skips the branch, repacking the shell either way.
				shellAdd.update();
				shellAdd.pack();
			}
			
			
		});
		
		// Initial button row. It stays below the other widgets only until the city group is added
		// after it.
		Composite composite = new Composite(shellAdd, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		composite.setLayout(buttonLayout);		
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.horizontalSpan = 2;
		composite.setLayoutData(gridData);
		
		cancelButtonAdd = new Button(composite, SWT.PUSH);
		cancelButtonAdd.setText("Cancel");
		
		okButtonAdd = new Button(composite, SWT.PUSH);
		okButtonAdd.setText("OK");
		// Existing-city OK path: checks year and type as the rebuilt handler does, then sends the
		// selected city's id.
		okButtonAdd.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event) {
					JSONObject json = new JSONObject();
					
					if(año.getText().equals("")){
						//Antes de cerrar las shells se establycen a false las siguients variables 
						addCiudad=false;
						addPais=false;
						addCiudadAlreadyExist=false;
						addPaisAlreadyExist=false;
						shellAdd.dispose();
						exceptionShell("TIENE QUE INSERTAR UN AÑO",display);
					}
					else{
						json.put("año", año.getText());
						
						if(tipoJJOO.getSelectionCount()==0){
							//Antes de cerrar las shells se establycen a false las siguients variables 
							addCiudad=false;
							addPais=false;
							addCiudadAlreadyExist=false;
							addPaisAlreadyExist=false;
							shellAdd.dispose();
							exceptionShell("TIENE QUE INSERTAR UN TIPO DE JJOO",display);
						}
						else{
							
							if(tipoJJOO.getSelection()[0].equals("INVIERNO")){
								final int idTipoJJOO=1;
								json.put("idTipoJJOO", idTipoJJOO);
					    		añoTipoCorrecto(json, idTipoJJOO, año.getText());
					    	}
					    	else{
					    		final int idTipoJJOO=2;
					    		json.put("idTipoJJOO", idTipoJJOO);	
					    		añoTipoCorrecto(json, idTipoJJOO, año.getText());
					    		
					    	}
						}
					}
				
					
			}
			private void añoTipoCorrecto(JSONObject json, int idTipoJJOO, String año) {
				try {
					// The list is SWT.SINGLE, so the count is 0 or 1. With no city selected, the
					// message shows and the form still closes through finally.
					if(ciudadesListAdd.getSelectionCount()==1){
						// sede holds the id of the first server city whose name matches the
						// selection.
						json.put("sede", findIdCiudad(ciudadesListAdd.getSelection()[0]));
						
						// For example, year 1992 with INVIERNO posts to post/1992/1.
						PeticionesPOST.peticionHttpPOST(url2+año+"/"+idTipoJJOO, json);
						
						TableItem item = new TableItem(tableSedeJJOO, SWT.NULL);
						item.setText(0, String.valueOf(json.getInt("año")));
						if(json.getInt("idTipoJJOO")==1)
							item.setText(1,"INVIERNO");
						else
							item.setText(1,"VERANO");
						item.setText(2, ciudadesListAdd.getSelection()[0]);	
							
					}
					else{
						
						exceptionShell("TIENE QUE MARCAR UNA CIUDAD",display);
					}
				} 
				catch (JSONException e1) {
					exceptionShell(e1.getMessage(),display);
					return;
				} catch (Exception e1) {
					exceptionShell(e1.getMessage(),display);
					return;
				}
				finally {
					//Antes de cerrar las shells se establycen a false las siguients variables 
					addCiudad=false;
					addPais=false;
					addCiudadAlreadyExist=false;
					addPaisAlreadyExist=false;
					shellAdd.dispose();
				}
			}
			
			// Returns the id of the first /consulta entry with this name. No match throws
			// JSONException once the index passes the end.
			private Integer findIdCiudad(String nombreCiudad) throws JSONException, Exception {
				JSONArray ciudadesArray = new JSONArray(PeticionesGET.peticionHttpGET("http://localhost:8080/consulta"));
				int cont = 0;
				while(!ciudadesArray.getJSONObject(cont).getString("nombreCiudad").equals(nombreCiudad)){
					cont++;
				}
				return ciudadesArray.getJSONObject(cont).getInt("idCiudad");
			}

			
		});
		
		cancelButtonAdd.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event) {
				//Antes de cerrar las shells se establycen a false las siguients variables 
				addCiudad=false;
				addPais=false;
				addCiudadAlreadyExist=false;
				addPaisAlreadyExist=false;
				shellAdd.dispose();
			}
			
		});
		
		// Closing the window from its title bar bypasses Cancel, so the flags are reset here too.
		shellAdd.addShellListener(new ShellAdapter(){
			@Override
			public void shellClosed(ShellEvent event) {
				addCiudad=false;
				addPais=false;
				addCiudadAlreadyExist=false;
				addPaisAlreadyExist=false;
			}
			
		});
		
		shellAdd.pack();
		shellAdd.open();
		
	}

	/**
	 * Each index in indices selects an entry of jsons; the key in the URL is año plus idTipoJJOO. A
	 * failed delete shows a message and the loop goes on with the remaining rows.
	 */
	public static void delete(final Display display, JSONArray jsons, int[] indices) {

		// An invalid index makes jsons.get throw outside the try and ends the loop. Only request
		// failures are caught for each row, and no table row is changed here.
		for (int i : indices){
			JSONObject tupla = (JSONObject) jsons.get(i);
			
			final String url = "http://localhost:8080/sedeJJOO/delete/";
			
			try{
				PeticionesDELETE.peticionHttpDELETE(url+tupla.get("año")+"/"+tupla.get("idTipoJJOO"));
			} catch (Exception e) {
				exceptionShell(e.getMessage(),display);
			}
		}
	
		
	}

	/**
	 * Appends an OK and Cancel row to a shell the caller has already filled, so the buttons land
	 * below its widgets, then packs and opens it. OK keeps the row's year and type and changes
	 * only the city.
	 */
	public static void edit(final Display display, final Shell shellEdit, final List ciudadesListEdit, final Table table, final int indice){
		Composite composite = new Composite(shellEdit, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		composite.setLayout(buttonLayout);		
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.horizontalSpan = 2;
		composite.setLayoutData(gridData);
		
		cancelButtonEdit = new Button(composite, SWT.PUSH);
		cancelButtonEdit.setText("Cancel");
		
		okButtonEdit = new Button(composite, SWT.PUSH);
		okButtonEdit.setText("OK");
		okButtonEdit.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event) {
				
				final String url = "http://localhost:8080/sedeJJOO/update/";
				
				try{
					// The key comes from the row's visible text, so it relies on the strings add
					// writes: INVIERNO maps to 1 and any other text to 2.
					final String año=table.getItem(indice).getText(0);
					final String tipoJJOO=table.getItem(indice).getText(1);
					int idTipoJJOO;
					if(tipoJJOO.equals("INVIERNO")){
						idTipoJJOO=1;
					}
					else{
						idTipoJJOO=2;
					}
					final JSONObject post = new JSONObject();
					post.put("año", año);
					post.put("idTipoJJOO", idTipoJJOO);
					if(ciudadesListEdit.getSelectionCount()==1){
						post.put("sede", findIdCiudad(ciudadesListEdit.getSelection()[0]));
						
						// For example, a row with 2024 and VERANO posts to update/2024/2. Only
						// after that call returns is column 2 rewritten and the window closed.
						PeticionesPOST.peticionHttpPOST(url+año+"/"+idTipoJJOO, post);
						
						TableItem item = table.getItem(indice);
						item.setText(0, año);
						item.setText(1, tipoJJOO);
						item.setText(2, ciudadesListEdit.getSelection()[0]);
						
						shellEdit.dispose();
					}
					else{
						shellEdit.dispose();
						exceptionShell("TIENE QUE MARCAR UNA CIUDAD",display);
					}
					
				} catch (JSONException e1) {
					exceptionShell(e1.getMessage(),display);
				} catch (Exception e1) {
					exceptionShell(e1.getMessage(),display);
				}
				
			}
			
			// Same first-match name lookup as in add; an unknown name throws JSONException.
			private Integer findIdCiudad(String nombreCiudad) throws JSONException, Exception {
				JSONArray ciudadesArray = new JSONArray(PeticionesGET.peticionHttpGET("http://localhost:8080/consulta"));
				int cont = 0;
				while(!ciudadesArray.getJSONObject(cont).getString("nombreCiudad").equals(nombreCiudad)){
					cont++;
				}
				return ciudadesArray.getJSONObject(cont).getInt("idCiudad");
			}
			
		});
		
		cancelButtonEdit.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event) {

				shellEdit.dispose();
			}
			
		});
		
		shellEdit.pack();
		shellEdit.open();
	}
	
	/**
	 * Shows the message as the label of a single button, and pressing it closes the window.
	 * setBounds fixes only the position, and pack sets the size from the message.
	 */
	public static void exceptionShell(String message, Display display){
		final Shell shellException = new Shell(display);
		shellException.setBounds(800, 600, 0, 0);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth=45;
		shellException.setLayout(gridLayout);
		final Button done= new Button(shellException, SWT.PUSH);
		done.setText(message);
		done.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				shellException.dispose();
			}
		});
		
		shellException.pack();
		shellException.open();
	}
	
}
