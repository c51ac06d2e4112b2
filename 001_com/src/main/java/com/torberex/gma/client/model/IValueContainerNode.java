package com.torberex.gma.client.model;

/**
 * A field container: the node that holds a field's dialog state (FormField, TableColumn, Matrix).
 * Its first AbstractDecorationNode child is the field's widget; its value comes from an
 * IValueNode (the container itself, or the ValueNodes of its ValueList). Each AUI getter has a
 * has* partner that tells whether the attribute was sent.
 */
public interface IValueContainerNode extends INode {

    AbstractNode.VariableType getAuiVarType();
    AbstractNode.DialogType getAuiDialogType();
    String getAuiColName();
    String getAuiDefaultValue();
    String getAuiInclude();
    String getAuiName();
    String getAuiSqlTabName();
    String getAuiSqlType();
    String getAuiTag();
    String getAuiText();
    AbstractNode.Visibility getAuiHidden();
    boolean isAuiActive();
    boolean isAuiDirty();
    boolean isAuiNoEntry();
    boolean isAuiNotNull();
    boolean isAuiNumAlign();
    boolean isAuiRequired();
    boolean isAuiTouched();
    boolean isAuiUnhidable();
    boolean isAuiUnmovable();
    boolean isAuiUnsizable();
    boolean isAuiUnsortable();
    int getAuiCursor();
    int getAuiCursor2();
    int getAuiFieldId();
    int getAuiTabIndex();
    int getAuiTabIndexRt();

    boolean hasAuiActive();
    boolean hasAuiColName();
    boolean hasAuiCursor();
    boolean hasAuiCursor2();
    boolean hasAuiDefaultValue();
    boolean hasAuiDialogType();
    boolean hasAuiDirty();
    boolean hasAuiFieldId();
    boolean hasAuiHidden();
    boolean hasAuiInclude();
    boolean hasAuiName();
    boolean hasAuiNoEntry();
    boolean hasAuiNotNull();
    boolean hasAuiNumAlign();
    boolean hasAuiRequired();
    boolean hasAuiSqlTabName();
    boolean hasAuiSqlType();
    boolean hasAuiTabIndex();
    boolean hasAuiTabIndexRt();
    boolean hasAuiTag();
    boolean hasAuiText();
    boolean hasAuiTouched();
    boolean hasAuiUnhidable();
    boolean hasAuiUnmovable();
    boolean hasAuiUnsizable();
    boolean hasAuiUnsortable();
    boolean hasAuiVarType();
}
