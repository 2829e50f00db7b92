<p>Hello ${name}<#if name == "ftl">!</#if></p>
