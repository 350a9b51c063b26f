<?xml version="1.0" encoding="UTF-8"?>
<!-- Makes an androidx (or other non-support) AAR's values fit one aapt run beside the support
     library 28: an attribute that the support library already defines is dropped here (inside a
     declare-styleable it stays as a plain reference), and <id name=".."/> is written the way
     Debian's aapt reads it, as <item type="id" name=".."/>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <!-- the attribute names the support library defines, each with a space before and after -->
  <xsl:param name="defined"/>

  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>

  <xsl:template match="/resources/attr[contains($defined, concat(' ', @name, ' '))]"/>

  <xsl:template match="declare-styleable/attr[contains($defined, concat(' ', @name, ' '))]">
    <attr name="{@name}"/>
  </xsl:template>

  <xsl:template match="attr[@name = 'android:lStar'] | item[@name = 'android:lStar']"/>

  <xsl:template match="/resources/id">
    <item type="id" name="{@name}"/>
  </xsl:template>
</xsl:stylesheet>
