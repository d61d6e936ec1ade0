/*
 * Runs XMLHelper.updateXmlData from the command line with a new Config; an unknown transaction
 * name makes valueOf throw.
 */
import Automation.CommonUtils.CommonEnums;
import Automation.CommonUtils.Config;
import Automation.CommonUtils.XMLHelper;

/**
 * Usage: UpdateDatafield FILE FIELD_ID VALUE TRANSACTION_TYPE
 */
public class UpdateDatafield {

    public static void main(String[] args) {
        XMLHelper.updateXmlData(new Config(), args[0], args[1], args[2], CommonEnums.Transaction.valueOf(args[3]));
    }
}
