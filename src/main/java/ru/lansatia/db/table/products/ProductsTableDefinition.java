/*
 * Names the products table and returns every ProductsRows value as its columns. Unlike getColumns,
 * getTableName is not final.
 */
package ru.lansatia.db.table.products;

import ru.lansatia.db.table.Column;
import ru.lansatia.db.table.TableSchema;

public class ProductsTableDefinition extends TableSchema {
    @Override
    public String getTableName() {
        return "products";
    }

    @Override
    public final Column[] getColumns() {
        return ProductsRows.values();
    }
}
