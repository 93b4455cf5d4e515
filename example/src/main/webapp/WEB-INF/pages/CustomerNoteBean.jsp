<% request.setAttribute("model", "CustomerNoteBean"); %><%@ include file="page.jspf" %>
