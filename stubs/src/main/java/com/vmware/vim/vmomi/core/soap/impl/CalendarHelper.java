// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.soap.impl;

import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Converts between calendars and the xsd:dateTime lexical form.
 */
public final class CalendarHelper {

   private static final DatatypeFactory _datatypeFactory;
   static {
      try {
         _datatypeFactory = DatatypeFactory.newInstance();
      } catch (DatatypeConfigurationException e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   private CalendarHelper() {
   }

   /**
    * Formats the instant of the calendar as an xsd:dateTime in UTC, for example
    * 2020-01-31T12:00:00.5Z.
    */
   public static String formatXsdDateTime(Calendar calendar) {
      return DateTimeFormatter.ISO_INSTANT.format(calendar.toInstant());
   }

   /**
    * Parses any xsd:dateTime lexical form; a value without a time zone is taken as local time.
    *
    * @throws IllegalArgumentException if the text is not an xsd:dateTime
    */
   public static Calendar parseXsdDateTime(String text) {
      return _datatypeFactory.newXMLGregorianCalendar(text.trim()).toGregorianCalendar();
   }
}
