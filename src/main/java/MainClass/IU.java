/*
 * Starts the SWT client with a small window holding two buttons. Each click opens a new Consulta
 * or SedeJJOO window through MainButtonEvents. The display and main shell are static, so the
 * listeners can reach them. main lays out and opens the shell, then runs the event loop until that
 * window is closed.
 */
package MainClass;

import Events.MainButtonEvents;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class IU {

	private static Display display = new Display();
	private static Shell shell = new Shell(display);
    
	public static void main(String[] args) {
		shell.setBounds(800, 400, 400, 100);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		// Both buttons share this GridData, so each gets a 100 by 40 size hint.
		GridData gridData = new GridData();
		gridData.widthHint = 100;
		gridData.heightHint = 40;
		
		Button button1 = new Button(shell, SWT.PUSH);
		button1.setText("Consulta");
		button1.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		    	MainButtonEvents.consulta(display);
		    }
		});
		
		Button button2 = new Button(shell, SWT.PUSH);
		button2.setText("SedeJJOO");
		button2.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		    	MainButtonEvents.sedeJJOO(display);
		    }
		});
		
		
		
		button1.setLayoutData(gridData);
		button2.setLayoutData(gridData);
		
		shell.setLayout(gridLayout);
		shell.pack();
		shell.open();
		
		while (!shell.isDisposed()) {
			
			if (!display.readAndDispatch())
				display.sleep();
		}
	    // Closing the main window ends the loop. Disposing the display here also disposes any
	    // Consulta or SedeJJOO windows still open.
	    display.dispose();
	}

}
