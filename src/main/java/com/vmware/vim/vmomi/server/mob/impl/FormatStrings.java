/*
 * Holds the HTML fragments and java.util.Formatter templates from which Managed Object Browser
 * pages are assembled. A page is built by printing PAGE_START, then format-filled body fragments,
 * then PAGE_END; MethodInvocationFuture does exactly this. Table-start templates leave a table
 * open, so row templates follow and TABLE_END or PROPERTY_END closes them. CSS classes and
 * JavaScript functions defined in PAGE_START are referenced by the later fragments.
 */
package com.vmware.vim.vmomi.server.mob.impl;

public interface FormatStrings {

   /**
    * Opens one property row with two arguments that fill the Name and Type columns of the
    * properties tables. The Value cell is left open, so the value is written next and PROPERTY_END
    * must close the row.
    */
   public static final String PROPERTY_START_FORMAT =
      "<tr><td class=\"c2\">%s</td>" +
      "<td class=\"c1\">%s</td><td>";

   public static final String PROPERTY_END = "</td></tr>";

   /**
    * One row of the methods table: the first argument fills the Return Type column and the second
    * fills the Name column, as declared by MO_METHOD_TABLE_START.
    */
   public static final String METHOD_FORMAT =
      "<tr><td class=\"c1\" nowrap=\"nowrap\">%s</td>" +
      "<td nowrap=\"nowrap\">%s</td></tr>";

   /**
    * Array values are written as a list inside a value cell. Each element goes between
    * PROPERTY_ARRAY_ITEM_START and PROPERTY_ARRAY_ITEM_END, and PROPERTY_ARRAY_END closes the
    * list.
    */
   public static final String PROPERTY_ARRAY_START =
      "<ul class=\"noindent\">";

   public static final String PROPERTY_ARRAY_ITEM_START = "<li>";

   public static final String PROPERTY_ARRAY_ITEM_END = "</li>";

   public static final String PROPERTY_ARRAY_END = "</ul>";

   /**
    * Contains literal percent signs (margin-left: 2%, width: 100%, font-size: 150%), so it must be
    * printed as is and never used as a format string. It opens html and body and defines the c1,
    * c2, nav-button, logout-button, noindent, table-title, object and property styles used below.
    * openMethodInvocationWindow builds svcName + '/?moid=' + escape(moId) + '&method=' + method,
    * adds '&vmodl=1' when renderVmodl is true, and opens a popup. invokeMethod submits the form
    * named method produced by MO_METHOD_FORM.
    */
   public static final String PAGE_START =
      "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html>" +
      "  <head>" +
      "    <title>" +
      "      Managed Object Browser" +
      "    </title>" +
         "<style type=\"text/css\"><!--" +
            "body {" +
            "  font-family: Verdana, Arial, Helvetica, sans-serif;" +
            "  font-size: 12px;" +
            "  color: #000;" +
            "  background-color: #fff;" +
            "  margin-left: 2%;" +
            "  margin-right: 2%;" +
            "}" +
            "a         { color: #036; text-decoration: underline; }" +
            "a:visited { color: #036;  text-decoration: underline; }" +
            "a:hover   { color: #3366AA; text-decoration: none; }" +
            "p.table-title {" +
            "  font-weight: bold;" +
            "  margin: 10px 0 5px 5px;" +
            "}" +
            "table {" +
            "  border-collapse:collapse;" +
            "  border-top: 1px solid #999;" +
            "  border-left: 1px solid #999;" +
            "  width: 100%" +
            "}" +
            "td, th {" +
            "  font-size: 12px;" +
            "  padding: 5px 10px 5px 10px;" +
            "  border-bottom: 1px solid #999;" +
            "  border-right: 1px solid #999;" +
            "  vertical-align: top;" +
            "}" +
            "th {" +
            "  background-color: #555555;" +
            "  color: #fff;" +
            "  text-transform: uppercase;" +
            "  font-size: 10px;" +
            "  text-align: left;" +
            "  white-space: nowrap;" +
            "}" +
            "tr.title td {" +
            "  background-color: #F0F8FF;" +
            "}" +
            "span.object {" +
            "       font-size: 150%;" +
            "}" +
            "span.property {" +
            "       font-size: 125%;" +
            "       padding-left: 1em;" +
            "}" +
            "td.c1 {" +
            "        width: 1%;" +
            "        text-align: right;" +
            "       }" +
            "td.c2 {" +
            "        width: 1%;" +
            "        text-align: right;" +
            "       }" +
            "span.nav-button {" +
            "  border-top: 1px solid #999;" +
            "  border-left: 1px solid #999;" +
            "  border-right: 1px solid #999;" +
            "       padding-left: 1em;" +
            "       padding-right: 1em;" +
            "       margin-right: 5px;" +
            "       text-decoration: none;" +
            "       cursor: pointer;" +
            "  background-color: #FFF0F0;" +
            "       color: #036;" +
            "}" +
            "span.logout-button {" +
            "  float: right;" +
            "  margin-right: 0px;" +
            "}" +
            "ul.noindent {" +
            "       margin-bottom: 0;" +
            "       margin-left: 1em;" +
            "}" +
            "h1 {" +
            "  font-size: 18px;" +
            "  font-weight: bold;" +
            "  color: #3366AA;" +
            "  margin-bottom: 25px;" +
            "  padding-bottom: 5px;" +
            "  border-bottom-width: 1px;" +
            "  border-bottom-style: dashed;" +
            "  border-bottom-color: #95a8a6;" +
            "}" +
            "input {" +
         "   font-family:verdana;width:100%;font-size: 12px;" +
          "}" +
            "textarea {" +
            "  font-family:verdana;width:100%;font-size: 12px;" +
            "}" +
         "--></style>" +
      "  </head>" +
      "  <body><script type=\"text/javascript\">/* <![CDATA[ */" +
         "function openMethodInvocationWindow(svcName, moId, method, renderVmodl) {" +
         "  var url = svcName + '/?moid=' + escape(moId) + '&method=' + method;" +
         "  if (renderVmodl) url += '&vmodl=1';" +
         "  window.open(url, 'methodInvocation'," +
         "'width=600,height=400,scrollbars=yes,toolbar=yes,resizable=yes');" +
         "}" +
         "function invokeMethod() {" +
         "document.method.submit();" +
         "}" +
      "/* ]]> */</script>";

   /**
    * Takes one argument, the href the user is sent to before resubmitting.
    */
   public static final String XSRF_ERROR_BODY =
      "<h1>403: Forbidden</h1>" +
      "<h3>Possible XSRF (Cross-Site Request Forgery) detected.</h3>" +
      "If you believe you have received this in error, follow the link <a href=\"%s\">here</a>, " +
      "and resubmit your request.  If you continue to receive this error, please be sure you have cookies enabled.";

   /**
    * Takes four arguments in order: the Home location, the prefix to which '/logout' is appended,
    * the managed object type, and the managed object ID. It ends with the properties table still
    * open for PROPERTY_START rows.
    */
   public static final String MO_PROP_TABLE_START =
      "<span class=\"nav-button\" onclick=\"location='%s';\">Home</span>" +
      "<span class=\"nav-button logout-button\" onclick=\"location='%s/logout';\">Logout</span>" +
      "<table summary=\"Table of properties for this Managed Object\">" +
      "<tr class=\"title\"><td colspan=\"3\">" +
      "<span class=\"object\">Managed Object Type: <strong>%s</strong></span>" +
      "<br /><span class=\"property\">Managed Object ID: <strong>%s</strong></span>" +
      "<br /><span class=\"property\">&nbsp;</span>" +
      "</td></tr></table>"+
      "<p class=\"table-title\">Properties</p>" +
      "<table><tr><th>Name</th><th>Type</th><th>Value</th></tr>";

   /**
    * Uses indexed arguments: 1 is the type, 2 is the object ID, and 3 is the method name, which
    * appears twice. Argument 4 is printed before the method name in the h1 heading.
    */
   public static final String METHOD_PAGE_HEADER =
      "<table><tbody><tr class=\"title\">" +
      "<td colspan=\"3\"><span class=\"object\">Managed Object Type: <strong>%1$s</strong></span><br /><span class=\"property\">Managed Object ID: <strong>%2$s</strong></span>" +
      "<br /><span class=\"property\">Method: <strong>%3$s</strong></span>" +
      "</td></tr>" +
      "</tbody></table><br /><h1>%4$s %3$s</h1>";

   /**
    * Opens the methods table; its rows come from METHOD_FORMAT and TABLE_END closes it.
    */
   public static final String MO_METHOD_TABLE_START =
      "<p class=\"table-title\">Methods</p>" +
      "<table><tr><th>Return Type</th><th>Name</th></tr>";

   /**
    * Has no placeholders, so it can be printed directly.
    */
   public static final String LOGOUT_FINISH_PAGE =
      "<h2>Please close your browser's windows to complete the logout process.</h2><br/>This may be necessary" +
      " to prevent your browser from keeping login data in memory.";

   /**
    * Takes four arguments: the form action, the hidden field's name and value, and the parameter
    * rows built from MO_METHOD_PARAM. The form is named method because invokeMethod in PAGE_START
    * submits document.method. The Invoke Method link sits outside the form and triggers that
    * script.
    */
   public static final String MO_METHOD_FORM =
      "<form name=\"method\" action=\"%s\" method=\"post\">" +
      "<input name=\"%s\" type=\"hidden\" value=\"%s\">" +
      "<p class=\"table-title\">Parameters</p>" +
      "<table cellspacing=\"0\"><tr><th>Name</th><th>Type</th><th>Value</th></tr>%s</table></form>" +
      "<br /><table><tr><td class=\"c1\" align=\"right\"><a href=\"javascript:invokeMethod()\">Invoke Method</a></td></tr></table>";

   /**
    * The first argument is the field name and the second is the initial text placed inside the
    * textarea.
    */
   public static final String COMPLEX_TYPE_INPUT =
      "<textarea cols=\"10\" rows=\"5\" name=\"%s\">%s</textarea>";

   /**
    * The first argument is the field name and the second becomes the value attribute.
    */
   public static final String SIMPLE_TYPE_INPUT =
      "<input name=\"%s\" type=\"text\" value=\"%s\"/>";

   /**
    * MethodInvocationFuture fills this with "void" when the invocation result is null.
    */
   public static final String METHOD_RESULT =
      "<p class=\"table-title\">Method Invocation Result: %s</p>";

   /**
    * The first two arguments fill the Name cell, bold and then in parentheses. The third fills the
    * Type cell and the fourth the Value cell, for example a SIMPLE_TYPE_INPUT or
    * COMPLEX_TYPE_INPUT field.
    */
   public static final String MO_METHOD_PARAM =
      "<tr><td class=\"c1\" nowrap=\"nowrap\"><strong>%s</strong> (%s)</td><td class=\"c2\" nowrap=\"nowrap\">%s</td>" +
      "<td>%s</td></tr>";

   /**
    * The first three arguments are placed inside single-quoted JavaScript strings and match
    * openMethodInvocationWindow's svcName, moId and method. %b prints the true or false literal
    * for renderVmodl, and the fifth argument is the link text.
    */
   public static final String METHOD_LINK =
      "<a href=\"javascript:openMethodInvocationWindow('%s','%s','%s', %b)\">%s</a>";

   /**
    * Same layout as MO_PROP_TABLE_START but without the Logout button. The arguments are the Home
    * location, the data object type, the parent managed object ID and the property path.
    */
   public static final String DO_PROP_TABLE_START =
      "<span class=\"nav-button\" onclick=\"location='%s';\">Home</span>" +
      "<table summary=\"Table of properties for this Data Object\"><tr class=\"title\">" +
      "<td colspan=\"3\"><span class=\"object\">Data Object Type: <strong>%s</strong></span><br/>" +
      "<span class=\"property\">Parent Managed Object ID: <strong>%s</strong></span><br/>" +
      "<span class=\"property\">Property Path: <strong>%s</strong></span></td></tr></table>" +
      "<p class=\"table-title\">Properties</p>" +
      "<table><tr><th>Name</th><th>Type</th><th>Value</th></tr>";

   /**
    * Has no placeholders; it opens a nested Name/Type/Value table that TABLE_END closes.
    */
   public static final String EMBEDDED_TABLE_START =
      "<table summary=\"Table of properties for this Data Object\"><tr><th>Name</th><th>Type</th><th>Value</th></tr>";

   public static final String PAGE_END =
      "</body></html>";

   public static final String TABLE_END =
      "</table>";

   /**
    * Opens a hidden textarea that holds an xml element with id objData; OBJ_DATA_END closes both.
    */
   public static final String OBJ_DATA_START =
      "<textarea style=\"visibility:hidden;\">\n<xml id=\"objData\">\n";

   public static final String OBJ_DATA_END =
      "</xml></textarea>";

   //--- Template strings for intra-page links
   public static final String HOME_URL = "%s";

   /**
    * Adds the vmodl=1 flag that the VMODL variants below also carry.
    */
   public static final String HOME_VMODL_URL = "%s?vmodl=1";

   /**
    * The arguments are the base URL, the moid and the link text. The ampersands in the VMODL
    * variant are written as &amp; because they sit inside an HTML attribute.
    */
   public static final String MOREF_LINK = "<a href=\"%s?moid=%s\">%s</a>";
   public static final String MOREF_VMODL_LINK = "<a href=\"%s?moid=%s&amp;vmodl=1\">%s</a>";

   /**
    * Builds the target for a method form from the base URL, moid and method name, optionally with
    * vmodl=1.
    */
   public static final String METHOD_ACTION = "%s?moid=%s&amp;method=%s";
   public static final String METHOD_VMODL_ACTION = "%s?moid=%s&amp;method=%s&amp;vmodl=1";

   /**
    * The arguments are the base URL, the parent moid, the data object path and the link text.
    */
   public static final String DO_LINK = "<a href=\"%s?moid=%s&amp;doPath=%s\">%s</a>";
   public static final String DO_VMODL_LINK = "<a href=\"%s?moid=%s&amp;doPath=%s&amp;vmodl=1\">%s</a>";


}
