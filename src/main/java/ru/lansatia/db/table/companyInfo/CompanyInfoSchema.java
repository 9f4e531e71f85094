/*
 * Supplies the table name "company_info" and all CompanyInfoRows constants, in declaration order,
 * as the columns.
 */
package ru.lansatia.db.table.companyInfo;

import ru.lansatia.db.table.Column;
import ru.lansatia.db.table.TableSchema;

public final class CompanyInfoSchema extends TableSchema {

    @Override
    public final String getTableName() {
        return "company_info";
    }

    @Override
    public final Column[] getColumns() {
        return CompanyInfoRows.values();
    }
}
