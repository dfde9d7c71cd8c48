<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Login</title></head>
<body>
<p class="error">${requestScope.shiroLoginFailure}</p>
<form method="post" action="login.jsp">
	<input type="text" name="username" placeholder="username"/>
	<input type="password" name="password" placeholder="password"/>
	<button type="submit">Login</button>
</form>
</body>
</html>
