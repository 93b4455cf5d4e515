<% request.setAttribute("model", "CountryBean"); %><%@ include file="page.jspf" %>
