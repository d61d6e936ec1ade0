/*
 * Lists the transaction types whose choice decides which datafields XMLHelper marks binary.
 */
package Automation.CommonUtils;

public class CommonEnums {

    public enum Transaction {
        SALE, VOID, SETTLEMENT, REVERSAL_SALE, REVERSAL_VOID
    }
}
