/*
 * Enter handler for inside HTML tags, with all behaviour inherited from XmlInTagEnterHandlerBase.
 */
package fleet.language.xml

object XmlHtmlInTagEnterHandler : XmlInTagEnterHandlerBase()
