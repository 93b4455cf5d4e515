<% request.setAttribute("model", "CustomerBean"); %><%@ include file="page.jspf" %>
