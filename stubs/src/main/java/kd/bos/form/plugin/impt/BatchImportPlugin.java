/*
 * Stand-in for the platform (kd.bos): the base of import plug-ins. importRows plays the platform's
 * part: it sets the import context and hands the rows to beforeSave; the rows left pass on to the
 * save.
 */
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.entity.plugin.ImportLogger;

public class BatchImportPlugin {

    protected ImportContext ctx;

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    public void importRows(ImportContext ctx, List<ImportBillData> billdatas, ImportLogger logger) {
        this.ctx = ctx;
        beforeSave(billdatas, logger);
    }
}
