// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.impl;

/**
 * Named by property annotations; the host uses it to change the case of edited names.
 */
public class DBObjectNameCaseTransformer {
}
