CREATE TABLE common_mobile_switch (
  terminal VARCHAR(21) NOT NULL PRIMARY KEY,
  type INT NOT NULL
)
