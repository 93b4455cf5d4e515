<% request.setAttribute("model", "CustomerList"); %><%@ include file="page.jspf" %>
