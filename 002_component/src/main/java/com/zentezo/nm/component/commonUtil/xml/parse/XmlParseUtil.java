/*
 * Pulls values out of a UTF-8 XML stream into row tables: each String[] in regPaths defines one
 * table whose dotted paths are its columns, and a matched element's text lands in that table's
 * current row. parseSax walks the document with an XmlReader, keeping a tag stack and a dotted
 * path under a synthetic "root", and looks each path up in a map of PathInfo records. Per-table
 * arrays track whether a row is open and the stack depth of the element enclosing it, so leaving
 * that element closes the row and the next match starts a new one. main runs a sample parse and
 * prints every cell.
 */
package com.zentezo.nm.component.commonUtil.xml.parse;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * 提供sax方式的xml文件的解析
 * 
 * */
public class XmlParseUtil {

    private static Logger logger = Logger.getLogger(XmlParseUtil.class);

    /**
     * 内部类，保存xml节点的完整路径信息：
     * <p>
     * stackDepth 元素所在堆栈的位置
     * <p>
     * tableIndex 元素所在数据表的索引
     * <p>
     * columnIndex 元素所在数据表的列位置
     * <p>
     * columns 元素所在数据表的总列数
     * */
    private static class PathInfo {
        int tableIndex;
        int columnIndex;
        int columns;
        /**
         * Depth of the matched element's parent, rewritten on each match; -1 until the path is
         * first matched.
         */
        int stackDepth = -1;
    }

    /**
     * @param ins
     *            xml文件的输入流
     * 
     * @param regPaths
     *            待获取的元素路径列表，元素路径上的不同节点之间用点分隔。例如路径system.area.code代表“system”
     *            节点下一个“area”节点下一个“code”节点。可以包含多个路径，将相同对象的路径放在String[]里，
     *            （一个相同对象可联系多个路径，同级表不可嵌套）将String[]放到ArrayList里。 （例如系统id，名称。。。等被存在同一个对象中）
     * 
     * 
     * @return 返回符合条件的N列M行xml信息，每个表为M行String[N]，若没有符合regPaths中元素的路径，则M=0；解析出错时返回null。
     * */
    public static ArrayList[] parseSax(final InputStream ins,
            final ArrayList regPaths) {

        // Last matched PathInfo; the next captured text goes into its table and column.
        PathInfo currentPathInfo = null; // 当前解析到的表项信息

        Hashtable<String, PathInfo> resultSetInfo = new Hashtable<String, PathInfo>(); // 结果集列信息

        ArrayList[] retTables = new ArrayList[regPaths.size()]; // 返回的表信息

        // True while a table has an open row that further matches fill instead of adding a new
        // row.
        boolean[] currentRowFlags = new boolean[regPaths.size()]; // 标识对应索引的表当前行是否有效

        // Stack depth of the element enclosing each table's open row; starts at 0, is lowered when
        // a row opens and raised on end tags.
        int[] rowStackDepths = new int[regPaths.size()]; // 标识对应索引的表所在的堆栈层数

        boolean textReady = false; // 文本是否可读取标识

        // 结果集列信息Hashtable初始化
        for (int i = 0; i < regPaths.size(); i++) {
            String[] paths = null;
            try {
                // Any failure reading or casting the element is rethrown as ClassCastException; a
                // null element passes the cast and fails at paths.length instead.
                paths = (String[]) regPaths.get(i);
            } catch (Exception ex) {
                throw new ClassCastException(
                        "regPaths format error, element must be array of String");
            }

            for (int j = 0; j < paths.length; j++) {
                PathInfo pi = new PathInfo();
                pi.tableIndex = i;
                pi.columnIndex = j;
                pi.columns = paths.length;
                // Keys carry the "root." prefix to match the path built below; a duplicate is only
                // logged, and put replaces the earlier PathInfo, so the column it named is never
                // filled.
                if (resultSetInfo.containsKey("root." + paths[j])) {
                    logger.error("duplicate path");
                }
                resultSetInfo.put("root." + paths[j], pi);
            }
            retTables[i] = new ArrayList(); // 默认情况下，返回结果的行数为0
        }
        // A null stream is only logged, so the caller gets one empty table per regPaths entry
        // rather than null.
        if (ins == null) {
            logger.error("null InputStream");
        } else {
            try {
                InputStreamReader reader = new InputStreamReader(ins, "UTF-8");
                XmlReader xmlReader = new XmlReader(reader);
                Stack pathStack = new Stack();
                StringBuffer path = new StringBuffer("root");
                // Depth 0 is the synthetic root; the document element sits at depth 1.
                int stackDepth = 0;
                while (xmlReader.next() != XmlReader.END_DOCUMENT) {
                    if (xmlReader.getType() == XmlReader.START_TAG) {
                        stackDepth++;
                        String currentTag = xmlReader.getName();
                        pathStack.push(currentTag);
                        path.append(".");
                        path.append(currentTag);
                        String currentPath = path.toString();

                        if (resultSetInfo.containsKey(currentPath)) { // 如果当前路径是有效路径
                            currentPathInfo = resultSetInfo
                                    .get(currentPath);

                            // A single-column table starts a new row on every match, even for
                            // sibling elements under one parent.
                            if (currentPathInfo.columns == 1) { // 如果只有一列
                                currentRowFlags[currentPathInfo.tableIndex]
                                        = false; // 此次为当前有效路径的首个节点开始之际，可假设当前行为无效
                            }
                            // For columns sys.item.id and sys.item.name, <id> opens at depth 3 and
                            // records 2, the depth of <item>, which becomes the row's scope.
                            currentPathInfo.stackDepth = stackDepth - 1; // 保存当前路径标识所在的堆栈层数

                            // Opening a row moves every column of the table to this depth and
                            // lowers rowStackDepths to it if it was deeper, so the row scope
                            // follows the element that started it.
                            if (!currentRowFlags[currentPathInfo.tableIndex]) { // 当前行无效
                                Enumeration e = resultSetInfo.elements();
                                PathInfo pi;
                                while (e.hasMoreElements()) {
                                    pi = (PathInfo) e.nextElement();
                                    if (pi.tableIndex
                                            == currentPathInfo.tableIndex) { // 同一表内的路径
                                        if (rowStackDepths[pi.tableIndex]
                                                > currentPathInfo.stackDepth) {
                                            rowStackDepths[currentPathInfo.tableIndex] =
                                                    currentPathInfo.stackDepth;
                                        }
                                        pi.stackDepth = currentPathInfo.stackDepth;
                                    }
                                }
                                // The new row starts as all nulls; columns that never receive text
                                // stay null.
                                retTables[currentPathInfo.tableIndex].add(new
                                        String[currentPathInfo.columns]); // 加新行
                            }
                            currentRowFlags[currentPathInfo.tableIndex] = true;
                            // Arms capture of the next TEXT event.
                            textReady = true;
                        }
                    } else {
                        if (xmlReader.getType() == XmlReader.TEXT) {
                            // textReady is cleared only after storing, so the stored text is the
                            // first TEXT event after a matched start tag, even if a nested
                            // unregistered element produced it.
                            if (textReady && (currentPathInfo != null)
                                    && currentRowFlags[currentPathInfo.
                                    tableIndex]) {
                                String text = xmlReader.getText();
                                String[] s = (String[]) retTables[
                                        currentPathInfo.tableIndex].get(
                                                retTables[currentPathInfo.
                                                tableIndex].size() - 1); // 结果集的最后一行
                                s[currentPathInfo.columnIndex] = text;
                                textReady = false;
                            }
                        } else {
                            if (xmlReader.getType() == XmlReader.END_TAG) {
                                stackDepth--;
                                // 修正当前行标识
                                Enumeration e = resultSetInfo.elements();
                                PathInfo pi;
                                while (e.hasMoreElements()) {
                                    pi = (PathInfo) e.nextElement();
                                    // Raises each table's scope to its columns' recorded depth
                                    // before checking it; in the sys/item example, </item> drops
                                    // the depth to 1, below 2, so the row closes and the next <id>
                                    // adds a second row.
                                    rowStackDepths[pi.tableIndex] = Math.max(
                                            rowStackDepths[pi.tableIndex],
                                            pi.stackDepth);
                                }
                                for (int i = 0; i < rowStackDepths.length; i++) {
                                    if (stackDepth < rowStackDepths[i]) {
                                        currentRowFlags[i] = false;
                                    }
                                }
                                // 当前堆栈回退一层
                                pathStack.pop();
                                // Rebuilds the dotted path from the remaining stack so later
                                // lookups match the new depth.
                                path.setLength(0);
                                path.append("root");
                                for (int i = 0; i < pathStack.size(); i++) {
                                    path.append(".");
                                    path.append(pathStack.elementAt(i));
                                }
                            }
                        }
                    }
                }
                // The reader is closed only on success; the finally block closes the input stream
                // in every case.
                reader.close();
            } catch (Exception e) {
                // Any read or parse error discards partial results and returns null.
                logger.error(e);
                return null;
            } finally {
                try {
                    ins.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }
        }
        return retTables;
    }

    /**
     * Parses a test resource into three single-column tables and prints every cell in table, then
     * row order; a null result from a parse error leads to an exception that is caught and printed
     * below.
     */
    public static void main(String[] args) {
        try {
            FileInputStream is = new FileInputStream(
                    "src\\test\\resources\\parse.xml");
            ArrayList pathList = new ArrayList();
            pathList.add(new String[]{
                        "system.ota.task.isOpenTimeTask"
                    });
            pathList.add(new String[]{
                        "system.ota.task.user.delay"
                    });
            pathList.add(new String[]{
                        "system.ota.task.user.period"
                    });

            ArrayList[] result = parseSax(is, pathList);
            ArrayList data;
            String[] ss;
            for (int i = 0; i < result.length; i++) {
                data = result[i];
                for (int j = 0; j < data.size(); j++) {
                    ss = (String[]) data.get(j);
                    for (int k = 0; k < ss.length; k++) {
                        System.out.println(ss[k]);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
