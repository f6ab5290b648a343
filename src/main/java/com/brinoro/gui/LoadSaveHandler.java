/*
 * Connects the generic load and save dialogs to the session. The public methods start asking,
 * loading, importing or saving through the base class, which calls back into the protected hooks
 * here; those hooks turn a bit mask of document parts into session calls or report which parts the
 * open document holds.
 */
package com.brinoro.gui;

import com.brinoro.session.Session;
import com.brinoro.task.model.gui.io.AbstractLoadSaveHandler;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

public class LoadSaveHandler extends AbstractLoadSaveHandler
{
    public LoadSaveHandler()
    {
        // Puts the base handler into this application's mode before any load or save is requested.
        setBrinoRoMode();
    }

    public void savePlcFile(Component parentComponent, String fileName)
    {
        File file = new File(fileName);

        if (fileName == null || file == null) {
            return;
        }
        else {
            // The existing file is written straight away, without the file chooser used by
            // saveNewPlcFile.
            super.saveFile(parentComponent, file, true, true);
        }
    }

    public void saveNewPlcFile(Component parentComponent, String fileName)
    {
        super.askAndSaveFile(parentComponent, fileName);
    }

    @Override
    protected void doSave(File file, int elementsToSave) throws IOException
    {
        // Each bit selects one part of the document: 8 is the first save flag, then 1, 2, 4 and
        // 0x10 in argument order. For example, a mask of 3 sets only the second and third flags.
        Session.getSession().save(
                (elementsToSave & 8) != 0,
                (elementsToSave & 1) != 0,
                (elementsToSave & 2) != 0,
                (elementsToSave & 4) != 0,
                (elementsToSave & 0x10) != 0,
                file.getPath());
    }

    public void importPlcFile(Component parentComponent, String fileName)
    {
        // Import and load share the same ask-and-load flow and differ only in the final flag
        // passed to the base class.
        super.askAndLoadFile(parentComponent, fileName, true);
    }

    public void loadPlcFile(Component parentComponent, String fileName)
    {
        super.askAndLoadFile(parentComponent, fileName, false);
    }

    @Override
    protected void doLoadFile(File selectedFile) throws IOException
    {
        Session session = Session.getSession();
        session.load(selectedFile.getPath());
    }

    @Override
    protected boolean hasContent()
    {
        return Session.getSession().getScenarioModel().hasContent();
    }

    @Override
    protected int getElementsToImport()
    {
        Session session = Session.getSession();

        int elements = 0;
        if (session.isScenariosInDocument()) {
            // Builds the mask with the same bit values that doSave reads; a document holding
            // scenarios and data sources gives 2 | 4 = 6, and one with none of the parts gives 0.
            elements = 2;
        }
        if (session.isCustomTaskTypesInDocument()) {
            elements |= 1;
        }
        if (session.isDataSourcesInDocument()) {
            elements |= 4;
        }
        if (session.isManagersInDocument()) {
            elements |= 8;
        }
        if (session.isMonitorInDocument()) {
            elements |= 0x10;
        }

        return elements;
    }

    @Override
    protected void doReadDocument(File selectedFile, int elementsToLoad) throws IOException
    {
        Session session = Session.getSession();
        session.readDocument(
                selectedFile.getPath(),
                elementsToLoad);
    }
}
