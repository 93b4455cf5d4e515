<% request.setAttribute("model", "CountryList"); %><%@ include file="page.jspf" %>
