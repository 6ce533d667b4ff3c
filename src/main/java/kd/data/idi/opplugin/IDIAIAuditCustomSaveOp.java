/*
 * Attaches an IDIAIAuditCustomSaveValidator when the platform asks this operation plugin to add
 * its validators.
 */
package kd.data.idi.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class IDIAIAuditCustomSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new IDIAIAuditCustomSaveValidator());
    }

}
